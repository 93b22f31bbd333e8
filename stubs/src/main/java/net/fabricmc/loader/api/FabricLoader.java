package net.fabricmc.loader.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Fabric Loader's API. launch is the loader's part of the start: the Launcher calls it
 * inside the game's class loader to initialise the mods, then the server runs on the console.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Map<String, List<String>> entrypoints = Map.of();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public static void launch(Map<String, List<String>> entrypoints) throws Exception {
        INSTANCE.entrypoints = entrypoints;
        for (ModInitializer initializer : INSTANCE.getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        new MinecraftServer().run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /**
     * A new instance of each class listed under key, in the order listed.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
        List<T> instances = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            instances.add(type.cast(Class.forName(name, true, FabricLoader.class.getClassLoader()).getConstructor().newInstance()));
        }
        return instances;
    }
}
