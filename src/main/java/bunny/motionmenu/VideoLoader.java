package bunny.motionmenu;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

/**
 * The Video Loader companion mod, looked up once.
 * <p>
 * The companion is reached only through the {@code motionmenu:video} entrypoint it
 * declares, resolved by name here. Without it, {@link #api()} returns null.
 */
public final class VideoLoader {
    public static final String MOD_ID = "motionmenu-videoloader";
    public static final String ENTRYPOINT = "motionmenu:video";

    /** Where the companion lives, for the buttons that point somewhere instead of doing something. */
    public static final String CURSEFORGE = "https://www.curseforge.com/minecraft/mc-mods/animated-menu-video-loader";
    public static final String MODRINTH = "https://modrinth.com/mod/animated-menu-video-loader";

    private static VideoImport api;
    private static boolean looked;

    private VideoLoader() {}

    /** The companion's import API, or null when it is not installed. */
    public static VideoImport api() {
        // The lookup runs once. Its result, including null, is kept for every later call.
        if (!looked) {
            looked = true;
            // Throwable is caught, so even a linkage error from a broken companion leaves api
            // null. looked is already true, so that failure is not retried.
            try {
                // If several mods declare the entrypoint, only the first one is used.
                api = FabricLoader.getInstance().<VideoImport>getEntrypointContainers(ENTRYPOINT, VideoImport.class)
                        .stream().findFirst().map(EntrypointContainer::getEntrypoint).orElse(null);
            } catch (Throwable e) {
                // A companion that fails to load is treated as absent.
                api = null;
            }
        }
        return api;
    }

    public static boolean installed() {
        // Calling this triggers the one-time lookup.
        return api() != null;
    }
}
