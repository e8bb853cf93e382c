package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.StandInLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MenuConfig's import and reset, in-process. */
class MenuConfigTest {
    @TempDir
    static Path dir;
    /** Where save() writes: fixed when MenuConfig first loads, which another class of this JVM may have done. */
    static Path file;

    @BeforeAll
    static void load() throws Exception {
        StandInLoader.setGameDir(dir);
        Field field = MenuConfig.class.getDeclaredField("FILE");
        field.setAccessible(true);
        file = (Path) field.get(null);
    }

    @AfterEach
    void defaults() {
        MenuConfig.get().resetToDefaults(true);
    }

    @Test
    void aFileThatIsNoConfigFailsAndChangesNothing() throws Exception {
        MenuConfig config = MenuConfig.get();
        config.spacing = 40;
        Files.writeString(dir.resolve("empty.json"), "");
        Files.writeString(dir.resolve("list.json"), "[1, 2]");
        assertEquals("That file is not a menu config",
                assertThrows(java.io.IOException.class, () -> config.importFrom(dir.resolve("empty.json"))).getMessage());
        assertThrows(RuntimeException.class, () -> config.importFrom(dir.resolve("list.json")));
        assertEquals(40, config.spacing);
    }

    @Test
    void importDropsUnknownKeysDefaultsMissingOnesAndSavesIntoTheLiveConfig() throws Exception {
        MenuConfig config = MenuConfig.get();
        config.spacing = 40;
        Path source = Files.writeString(dir.resolve("style.json"),
                "{\"titleText\": \"Hello\", \"menuAlign\": \"RIGHT\", \"bogus\": 3, \"background\": \"Sunset\"}");
        config.importFrom(source);
        assertSame(config, MenuConfig.get());
        assertEquals("Hello", config.titleText);
        assertEquals(MenuConfig.Align.RIGHT, config.menuAlign);
        assertEquals("Sunset", config.background);
        assertEquals(14, config.spacing, "a key missing from the file takes its default");
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"titleText\": \"Hello\"") && saved.contains("\"spacing\": 14"), saved);
        assertFalse(saved.contains("bogus"));
    }

    @Test
    void resetKeepsTheBackgroundOnlyWhenAsked() {
        MenuConfig config = MenuConfig.get();
        config.background = "Sunset";
        config.titleScale = 7;
        config.uiStyle = MenuConfig.UiStyle.VANILLA;
        config.resetToDefaults(false);
        assertEquals(5, config.titleScale);
        assertEquals(MenuConfig.UiStyle.CUSTOM, config.uiStyle);
        assertEquals("Sunset", config.background);
        config.resetToDefaults(true);
        assertEquals(BackgroundLibrary.BUILT_IN, config.background);
    }
}
