/*
 * Runs the client through the title, options and pause screens to check where the gear and profile
 * chip appear and which screen each press or escape leads to. It then measures button fills in
 * screenshots to check the flat palette colours against the vanilla sprite after the flat look is
 * switched off. The private helpers average or scan GUI rectangles of a scale-2 shot.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: the gear and the profile chip; job 5: flat buttons. */
class CornerAndFlatButtonsTest {
    private static final String MENU_STYLE = "bunny.motionmenu.MenuStyleScreen | Menu Style";
    /**
     * A gear listing must show these bounds and flag exactly.
     */
    private static final String GEAR = "widget GearButton | Menu Style | 401 6 20 20 | true";

    @TempDir
    Path dir;

    @Test
    void gearOpensMenuStyleOverEachScreenAndChipOpensSkins() throws Exception {
        String out = Client.run(dir.resolve("game"), "wait 500", "screen", "press Menu Style", "screen",
                "shot " + dir.resolve("style.png"), "key escape", "screen", "press Player", "screen", "key escape",
                "press Settings", "press Menu Style", "screen", "key escape", "screen", "key escape",
                "press Play", "press Play Selected World", "key escape", "screen", "press Menu Style", "screen",
                "key escape", "screen");
        // The leading newline makes index 0 hold the output before the first listing, so the
        // listing from the first screen command is at index 1.
        List<String> screens = List.of(("\n" + out).split("\nscreen "));
        assertTrue(screens.get(1).contains(GEAR), screens.get(1));
        assertTrue(screens.get(1).contains("widget ProfileWidget | Player | 324 6 71 20 |"), "the chip left of the gear");
        // Each entry matches the listing at its index plus 2. Entry 4 is index 6: Options after
        // leaving the editor.
        String[] expected = {MENU_STYLE, "net.minecraft.client.gui.screens.TitleScreen", "bunny.motionmenu.SkinScreen",
            MENU_STYLE, "net.minecraft.client.gui.screens.options.OptionsScreen", "net.minecraft.client.gui.screens.PauseScreen",
            MENU_STYLE, "net.minecraft.client.gui.screens.PauseScreen"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(screens.get(i + 2).startsWith(expected[i]), i + ": " + screens.get(i + 2));
        }
        // Index 6 is Options, and indexes 7 and 9 are the pause menu, each time with a gear.
        for (int i : new int[] {6, 7, 9}) {
            assertTrue(screens.get(i).contains(GEAR), "a gear on " + screens.get(i));
        }
        // The title screen keeps drawing behind the editor: its white wordmark at the top left.
        BufferedImage style = ImageIO.read(dir.resolve("style.png").toFile());
        assertTrue(white(style, 24, 26, 150, 40), "the title screen behind the editor");
    }

    @Test
    void vanillaButtonsAreFlatInThePaletteUntilTurnedOff() throws Exception {
        // The returned path is the config folder, not the game folder.
        Path game = Files.createDirectories(dir.resolve("game/config"));
        Files.writeString(game.resolve("motionmenu.json"), "{\"uiStyle\":\"VANILLA\"}");
        Client.run(dir.resolve("game"), "wait 600", "shot " + dir.resolve("flat.png"), "press Singleplayer",
                "shot " + dir.resolve("world.png"), "key escape", "press Menu Style", "press Flat buttons: ON",
                "key escape", "wait 600", "shot " + dir.resolve("sprite.png"));
        BufferedImage flat = ImageIO.read(dir.resolve("flat.png").toFile());
        assertFill(flat, 113, 132, 200, 0x202020); // Multiplayer: Button idle, black
        assertFill(flat, 215, 192, 98, 0xFF5555); // Quit Game: Exit button, red
        assertFill(ImageIO.read(dir.resolve("world.png").toFile()), 113, 76, 200, 0xCC2222); // disabled: crimson
        BufferedImage sprite = ImageIO.read(dir.resolve("sprite.png").toFile());
        for (int[] at : new int[][] {{113, 132}, {215, 192}}) {
            // The exact mean of 0x6E means every sampled pixel is that grey.
            assertArrayEquals(new double[] {0x6E, 0x6E, 0x6E}, mean(sprite, at[0] + 2, at[1] + 2, 90, 3), "the vanilla sprite back");
        }
    }

    /** A 20 high button's inside is its palette colour at alpha 0x73 over the background just below it. */
    private static void assertFill(BufferedImage shot, int x, int y, int w, int rgb) {
        // The inside sample is inset 2 pixels and three rows high. The below sample takes the two
        // rows just under the 20-high button.
        double[] inside = mean(shot, x + 2, y + 2, w - 4, 3);
        double[] below = mean(shot, x + 2, y + 21, w - 4, 2);
        for (int c = 0; c < 3; c++) {
            // Alpha blend: over a black backdrop, red 0xFF gives 0xFF times 0x73 over 255, which
            // is 115.
            double expected = below[c] + ((rgb >> (16 - 8 * c) & 0xFF) - below[c]) * 0x73 / 255.0;
            assertEquals(expected, inside[c], 6, "channel " + c + " of the button at " + x + "," + y);
        }
    }

    /** Mean red, green and blue over a GUI-pixel rectangle of a scale-2 shot. */
    private static double[] mean(BufferedImage shot, int x0, int y0, int w, int h) {
        double[] sum = new double[3];
        for (int y = y0 * 2; y < (y0 + h) * 2; y++) {
            for (int x = x0 * 2; x < (x0 + w) * 2; x++) {
                for (int c = 0; c < 3; c++) sum[c] += shot.getRGB(x, y) >> (16 - 8 * c) & 0xFF;
            }
        }
        // Each GUI pixel adds four image pixels, which is why the sum is divided by 4wh.
        for (int c = 0; c < 3; c++) sum[c] /= 4 * w * h;
        return sum;
    }

    private static boolean white(BufferedImage shot, int x0, int y0, int w, int h) {
        for (int y = y0 * 2; y < (y0 + h) * 2; y++) {
            for (int x = x0 * 2; x < (x0 + w) * 2; x++) {
                // Returns at the first pure white pixel, so a single one is enough.
                if ((shot.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF) return true;
            }
        }
        return false;
    }
}
