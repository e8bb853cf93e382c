// Stand-in for Fabric's launcher (Knot): reads every fabric.mod.json on the class path, boots Mixin with
// their configs and starts the game's main class through a class loader that runs the Mixin transformer.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.StandInLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Knot {
    private Knot() {
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) StandInLoader.setGameDir(Path.of(args[i + 1]));
        }
        KnotClassLoader loader = new KnotClassLoader(Knot.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        StandInMixinService.loader = loader;

        List<String> configs = new ArrayList<>();
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        // Mods come only from fabric.mod.json files on the class path. Fabric's loader also scans
        // the game directory's mods folder and resolves each mod's dependencies.
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        configs.add(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString()
                                : config.getAsString());
                    }
                }
                if (mod.has("entrypoints")) {
                    for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
                        for (JsonElement value : entry.getValue().getAsJsonArray()) {
                            entrypoints.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(
                                    value.isJsonObject() ? value.getAsJsonObject().get("value").getAsString()
                                            : value.getAsString());
                        }
                    }
                }
            }
        }
        StandInLoader.setMods(loader, entrypoints);

        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // The side is always client here, while Fabric's launcher sets it from whether a client or
        // a server is starting.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        loader.transformer = ((StandInMixinService) MixinService.getService()).createTransformer();

        try {
            loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class)
                    .invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw fail(e.getCause());
        } catch (Throwable e) {
            throw fail(e);
        }
    }

    /** A refused mixin is only logged by Mixin: the launch stops with that error instead. */
    static Error fail(Throwable cause) {
        String mixinError = StandInMixinService.firstError;
        System.err.println(mixinError != null ? "Mixin error: " + mixinError : "Launch failed: " + cause);
        cause.printStackTrace();
        System.exit(1);
        return new Error(cause);
    }
}
