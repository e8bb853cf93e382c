// Stand-in for Fabric Loader's implementation: the mods found on the class path, their entrypoints and the game folder.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

public final class StandInLoader implements FabricLoader {
    public static final StandInLoader INSTANCE = new StandInLoader();

    private Path gameDir = Path.of("run");
    private ClassLoader loader = StandInLoader.class.getClassLoader();
    /** Entrypoint key to class names, gathered from every fabric.mod.json in load order. */
    private Map<String, List<String>> entrypoints = Map.of();

    private StandInLoader() {
    }

    public static void setGameDir(Path dir) {
        INSTANCE.gameDir = dir;
    }

    public static void setMods(ClassLoader loader, Map<String, List<String>> entrypoints) {
        INSTANCE.loader = loader;
        INSTANCE.entrypoints = entrypoints;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> found = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            try {
                // Each call builds fresh instances, and only through a no-argument constructor.
                // Fabric's loader reuses the instances it has made, and it also accepts entries in
                // Class::member form.
                T instance = type.cast(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
                found.add(() -> instance);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create entrypoint " + name + " for " + key, e);
            }
        }
        return found;
    }
}
