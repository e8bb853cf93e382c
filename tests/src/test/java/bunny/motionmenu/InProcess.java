package bunny.motionmenu;

import java.nio.file.Path;

import net.fabricmc.loader.impl.StandInLoader;

/** The game folder of the in-process tests: one a test run, under the build's target folder. */
final class InProcess {
    private static final Path GAME = Path.of("target", "in-process-" + ProcessHandle.current().pid()).toAbsolutePath();

    static {
        StandInLoader.setGameDir(GAME);
    }

    private InProcess() {
    }

    /**
     * The game folder, set (as the client sets its own at start) before the caller loads MenuConfig, which
     * fixes its file from it once.
     */
    static Path game() {
        return GAME;
    }
}
