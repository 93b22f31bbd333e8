package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for what Fabric Loader does at launch (the host's part of the start, see README): reads
 * every fabric.mod.json on the class path, boots the real Mixin library with their mixin configs,
 * and hands the entrypoints to FabricLoader inside a class loader that passes every class through
 * Mixin's transformer.
 */
public final class Launcher {
    public static void main(String[] args) throws Exception {
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        List<String> mixinConfigs = new ArrayList<>();
        Enumeration<URL> mods = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (InputStreamReader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                if (mod.has("entrypoints")) {
                    for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
                        List<String> classes = entrypoints.computeIfAbsent(entry.getKey(), key -> new ArrayList<>());
                        entry.getValue().getAsJsonArray().forEach(name -> classes.add(name.getAsString()));
                    }
                }
                if (mod.has("mixins")) {
                    mod.getAsJsonArray("mixins").forEach(config -> mixinConfigs.add(config.getAsString()));
                }
            }
        }

        MixinBootstrap.init();
        mixinConfigs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();

        ClassLoader game = new GameClassLoader(Launcher.class.getClassLoader(), transformer);
        game.loadClass("net.fabricmc.loader.api.FabricLoader").getMethod("launch", Map.class).invoke(null, entrypoints);
    }
}
