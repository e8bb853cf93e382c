/*
 * Checks MenuConfig.importFrom in the test JVM, against the single shared config that
 * MenuConfig.get() returns. A refused import must leave the fields as they were. An accepted one
 * saves the new values and fills any key missing from the file with its default. resetToDefaults
 * after each test keeps one test's changed fields from leaking into the next.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MenuConfig's import, in-process. */
class MenuConfigTest {
    @TempDir
    static Path dir;
    /** Where save() writes. */
    static Path file;

    @BeforeAll
    static void load() {
        // Calling InProcess.game() here, before any test touches MenuConfig, sets the game folder
        // in time for MenuConfig to fix its file under it.
        file = InProcess.game().resolve("config/motionmenu.json");
    }

    @AfterEach
    void defaults() {
        MenuConfig.get().resetToDefaults(true);
    }

    @Test
    void malformedJsonFailsAndChangesNothing() throws Exception {
        MenuConfig config = MenuConfig.get();
        // 40 is away from the default, so any partial apply of the refused file would show. "[1,
        // 2]" is JSON, but an array rather than an object.
        config.spacing = 40;
        Files.writeString(dir.resolve("list.json"), "[1, 2]");
        assertThrows(RuntimeException.class, () -> config.importFrom(dir.resolve("list.json")));
        assertEquals(40, config.spacing);
    }

    @Test
    void importDropsUnknownKeysAndDefaultsMissingOnes() throws Exception {
        MenuConfig config = MenuConfig.get();
        // The file carries no spacing key, so the import must bring 40 back to the default 14.
        config.spacing = 40;
        config.importFrom(Files.writeString(dir.resolve("style.json"), "{\"titleText\": \"Hello\", \"bogus\": 3}"));
        assertEquals(14, config.spacing, "a key missing from the file takes its default");
        // The saved file is read back to show the unknown key was dropped when saving.
        assertFalse(Files.readString(file).contains("bogus"));
    }
}
