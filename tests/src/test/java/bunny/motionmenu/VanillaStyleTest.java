/*
 * Writes a config into a fresh game folder for each scenario and runs the client on it to check
 * the vanilla-style title screen. Widget places come from the printed listings, and the logo,
 * splash and text title from scale-2 shots. Quit Game must lead to the Exit dialog. The offsets,
 * intro direction, icons and title options all come from the JSON that run() writes.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: the vanilla style of the title screen. */
class VanillaStyleTest {
    @TempDir
    Path dir;

    private String run(String name, String config, String... commands) throws Exception {
        // Each name gets its own folder, so scenarios in one test don't share a config.
        Path game = dir.resolve(name);
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/motionmenu.json"), config);
        return Client.run(game, commands);
    }

    @Test
    void vanillaLayoutIsNudgedFliesInAndQuitIsGuarded() throws Exception {
        String plain = run("plain", "{\"uiStyle\":\"VANILLA\"}", "wait 600", "screen", "shot " + dir.resolve("plain.png"));
        assertTrue(plain.contains("widget Button | Singleplayer | 113 108 200 20 |"), plain);
        assertTrue(plain.contains("widget IconButton | Language | 89 192 20 20 |"), "icons kept by default");
        BufferedImage logo = ImageIO.read(dir.resolve("plain.png").toFile());
        assertTrue(count(logo, 0xC8C8C8, 0, 0, 427, 80) > 100, "the logo is drawn");
        assertTrue(count(logo, 0xFFFF00, 0, 0, 427, 120) > 0, "the splash is drawn");

        // A 5000 ms intro from the top, 240 away, with Y nudged 29. Just after Options is left, it
        // is not yet at its settled y of 221, and the logo band stays empty until "wait 5100"
        // passes the end of the intro.
        String top = run("top", "{\"uiStyle\":\"VANILLA\",\"introDurationMs\":5000,\"introDistance\":240,"
                + "\"vanillaOffsetY\":29,\"vanillaButtonsFrom\":\"TOP\"}", "press Options...", "key escape", "screen",
                "shot " + dir.resolve("mid.png"), "wait 5100", "shot " + dir.resolve("late.png"));
        assertTrue(top.contains("| Options... | 113 ") && !top.contains("| Options... | 113 221 "), "from the top only: " + top);
        assertEquals(0, count(ImageIO.read(dir.resolve("mid.png").toFile()), 0xC8C8C8, 0, 50, 427, 30), "the logo flies in");
        assertTrue(count(ImageIO.read(dir.resolve("late.png").toFile()), 0xC8C8C8, 0, 50, 427, 30) > 100, "and settles");

        // Nudged 60 left and 10 down with a 2000 ms intro from the left. The first listing catches
        // Singleplayer at x -17 on its way in. After 2100 ms it sits at 53 = 113 - 60 and 118 =
        // 108 + 10.
        String out = run("nudged", "{\"uiStyle\":\"VANILLA\",\"vanillaOffsetX\":-60,\"vanillaOffsetY\":10,"
                + "\"vanillaIcons\":false,\"vanillaButtonsFrom\":\"LEFT\",\"introDurationMs\":2000,\"vanillaTitle\":\"TEXT\","
                + "\"vanillaTitleAlign\":\"LEFT\",\"vanillaTitleY\":50,\"vanillaSplash\":false,\"titleColour\":\"LIME\"}",
                "press Options...", "key escape", "screen", "wait 2100", "screen", "shot " + dir.resolve("nudged.png"),
                "press Quit Game", "screen", "press Cancel", "screen");
        List<String> screens = List.of(out.split("\nscreen "));
        assertTrue(screens.get(1).contains("widget Button | Singleplayer | -17 118 "), "flies in from the left: " + screens.get(1));
        String settled = screens.get(2);
        assertTrue(settled.contains("widget Button | Singleplayer | 53 118 200 20 |"), settled);
        assertTrue(settled.contains("widget Button | Quit Game | 155 202 98 20 |"), settled);
        assertTrue(settled.contains("widget CopyrightText | Copyright Mojang AB | 311 230 "), "bottom row stays");
        assertFalse(settled.contains("IconButton"), "icons removed with Corner icons off");
        // Quit Game opens the Exit dialog, and Cancel returns to the title.
        assertTrue(screens.get(3).startsWith("bunny.motionmenu.ConfirmDialog | Exit"), screens.get(3));
        assertTrue(screens.get(4).startsWith("net.minecraft.client.gui.screens.TitleScreen"), screens.get(4));

        BufferedImage text = ImageIO.read(dir.resolve("nudged.png").toFile());
        assertEquals(0, count(text, 0xC8C8C8, 0, 0, 427, 120), "no logo in text mode");
        assertEquals(0, count(text, 0xFFFF00, 0, 0, 427, 240), "no splash");
        // Title-colour pixels must appear in GUI x 24 to 64 and y 50 to 90, with none above y 44,
        // near vanillaTitleY 50.
        assertTrue(count(text, 0xAAFF55, 24, 50, 40, 40) > 20, "the text title at the left, at Title Y");
        assertEquals(0, count(text, 0xAAFF55, 0, 0, 427, 44), "nothing of it above Title Y");
    }

    /** Pixels of one colour in a GUI-pixel rectangle of a scale-2 shot. */
    private static int count(BufferedImage shot, int rgb, int x0, int y0, int w, int h) {
        // Coordinates are GUI pixels, doubled to shot pixels, so a 427x240 region covers a whole
        // 854x480 shot.
        int n = 0;
        for (int y = y0 * 2; y < (y0 + h) * 2; y++) {
            for (int x = x0 * 2; x < (x0 + w) * 2; x++) {
                if ((shot.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
            }
        }
        return n;
    }
}
