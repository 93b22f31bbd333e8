package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's class loader: the game and the mods are defined here, child-first,
 * each class passed through Mixin's transformer. The JDK, Mixin, ASM, slf4j and this launcher come
 * from the parent.
 */
final class GameClassLoader extends ClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "org.spongepowered.",
            "org.objectweb.asm.", "org.slf4j.", "net.fabricmc.loader.impl.launch.");

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super(parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_FIRST.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) {
                        throw new ClassNotFoundException(name);
                    }
                    byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                    loaded = defineClass(name, bytes, 0, bytes.length);
                } catch (IOException ex) {
                    throw new ClassNotFoundException(name, ex);
                }
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
