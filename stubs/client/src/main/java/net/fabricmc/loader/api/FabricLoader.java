// Stand-in for Fabric Loader's FabricLoader: the config folder and the entrypoints of the loaded mods.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.impl.StandInLoader;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    /** {@code <gameDir>/config}. */
    Path getConfigDir();

    /** Instances of the classes that the loaded mods list under {@code entrypoints.<key>}. */
    <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type);
}
