/*
 * Drives the real client with Client.run scripts to check the Menu Style editor over the title
 * screen. Each command presses a labelled widget, clicks or moves at GUI coordinates, waits, takes
 * a shot, names a file with pick for the next button that asks for one, or lists the screen as
 * "screen" and "widget" lines. The tests split and search that output. Shots are twice the 427 by
 * 240 GUI, so pixel helpers double GUI coordinates. Results are also read from
 * config/motionmenu.json, which stays in the game folder between runs on it.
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

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8 to 13: the Menu Style editor over the title screen. */
class MenuStyleScreenTest {
    /**
     * Prefix of the editor's screen line. It is used to check which screen is open last and to
     * match whole listed lines.
     */
    private static final String EDITOR = "screen bunny.motionmenu.MenuStyleScreen";

    /**
     * A new folder for each test, so every game folder starts without a config.
     */
    @TempDir
    Path dir;

    @Test
    void editingChangesTheLiveMenuAndIsReadBackAtTheNextStart() throws Exception {
        Path game = dir.resolve("game");
        // A cycle button advances from the value its label shows. So "Menu align: LEFT" leaves
        // CENTER and "UI style: CUSTOM" leaves VANILLA, as the saved file checks below. "move 0 0"
        // parks the pointer at the top-left corner before each shot.
        String out = Client.run(game, "wait 1000", "press Menu Style", "screen", "move 0 0", "shot " + dir.resolve("a.png"),
                "press Layout", "press Menu align: LEFT", "move 0 0", "wait 300", "shot " + dir.resolve("b.png"),
                "press General", "press UI style: CUSTOM", "press Layout", "screen", "press Intro", "screen",
                "press <>", "screen", "click 2 120", "screen", "press Menu Style", "press Done", "screen");
        // Listing lines read "widget Type | label | x y w h |", so each tab must appear as its own
        // Button line.
        for (String tab : List.of("General", "Layout", "Intro", "Colours", "Background")) {
            assertTrue(out.contains("widget Button | " + tab + " |"), tab);
        }
        assertTrue(silver(dir.resolve("a.png")) > 0 && silver(dir.resolve("b.png")) == 0, "the entries move to the centre at once");
        // Splitting on "\nscreen " makes elements 1 to 6 the output of the six screen commands in
        // order, without their prefix. They are the editor at start, Layout after VANILLA, Intro,
        // after "<>", after the outside click, and after Done.
        List<String> screens = List.of(out.split("\nscreen "));
        // With UI style back at VANILLA, the Layout tab shows the vanilla offsets in place of the
        // custom menu's alignment.
        assertTrue(screens.get(2).contains("Buttons X: 0") && !screens.get(2).contains("Menu align"), "Layout swaps over");
        assertTrue(screens.get(3).contains("Buttons from: BOTTOM") && !screens.get(3).contains("Menu from"), "Intro swaps over");
        // After "<>" the button reads "><" and sits at x 361, y 23.
        assertTrue(screens.get(4).contains("widget Button | >< | 361 23 "), "expanded");
        // The click at 2,120 lands outside the panel and closes the editor back to the title
        // screen.
        assertTrue(screens.get(5).startsWith("net.minecraft.client.gui.screens.TitleScreen"), "a click outside closes");
        assertTrue(screens.get(6).startsWith("net.minecraft.client.gui.screens.TitleScreen"), "Done closes");
        String saved = Files.readString(game.resolve("config/motionmenu.json"));
        assertTrue(saved.contains("\"menuAlign\": \"CENTER\"") && saved.contains("\"uiStyle\": \"VANILLA\""), saved);

        // A second run on the same folder reads the saved file at start: the vanilla Singleplayer
        // button shows, and the editor reopens expanded.
        out = Client.run(game, "screen", "press Menu Style", "screen");
        assertTrue(out.contains("widget Button | Singleplayer |") && out.contains("widget Button | >< |"), out);
    }

    @Test
    void exportWritesTheChosenFile() throws Exception {
        Path game = dir.resolve("game"), file = dir.resolve("style.json");
        // The default idle colour is SILVER, so pressing its button leaves GRAY. pick names the
        // file that Export writes.
        Client.run(game, "press Menu Style", "press Colours", "press Idle: SILVER", "pick " + file, "press Export",
                "move 0 0", "shot " + dir.resolve("a.png"));
        // The export must equal the saved config byte for byte.
        assertEquals(Files.readString(game.resolve("config/motionmenu.json")), Files.readString(file));
        assertTrue(Files.readString(file).contains("\"idleColour\": \"GRAY\""));
        // The status text is read from the shot taken after Export.
        assertTrue(says(dir.resolve("a.png"), "Exported"));
    }

    @Test
    void importReadsAConfigAndRefusesAnythingElse() throws Exception {
        Path game = dir.resolve("game");
        // The empty file must be refused with the message below. The second file has only two
        // keys, and both must reach the saved config.
        Files.writeString(dir.resolve("empty.json"), "");
        Files.writeString(dir.resolve("style.json"), "{\"titleText\": \"Hello\", \"menuAlign\": \"RIGHT\"}");
        Client.run(game, "press Menu Style", "pick " + dir.resolve("empty.json"), "press Import", "move 0 0",
                "shot " + dir.resolve("a.png"), "pick " + dir.resolve("style.json"), "press Import", "move 0 0",
                "shot " + dir.resolve("b.png"));
        assertTrue(says(dir.resolve("a.png"), "Import failed: That file is not a menu config"));
        assertTrue(says(dir.resolve("b.png"), "Imported"));
        String saved = Files.readString(game.resolve("config/motionmenu.json"));
        assertTrue(saved.contains("\"titleText\": \"Hello\"") && saved.contains("\"menuAlign\": \"RIGHT\""), saved);
    }

    @Test
    void resetAsksAboutTheBackgroundAndDoesWhatWasAnswered() throws Exception {
        Path game = background(dir.resolve("game"));
        Files.writeString(game.resolve("config/motionmenu.json"), "{\"background\": \"Sunset\", \"spacing\": 40, \"idleColour\": \"GRAY\"}");
        // The config starts with spacing 40 and GRAY idle entries over the Sunset background.
        // Answering No must reset the rest but keep Sunset, then return to the editor.
        String out = Client.run(game, "press Menu Style", "press Reset", "screen", "press No, keep my background", "screen",
                "move 0 0", "wait 1000", "shot " + dir.resolve("a.png"));
        // Silver pixels show the idle entries back at their default colour after the GRAY config.
        assertTrue(silver(dir.resolve("a.png")) > 0, "the menu behind shows the defaults");
        assertTrue(out.contains("screen bunny.motionmenu.ConfirmDialog | Reset all") && out.contains("| Yes, reset everything |"));
        // The last listing must be the editor, so the dialog closed back to it rather than to the
        // title.
        assertTrue(out.substring(out.lastIndexOf("\nscreen ")).startsWith("\n" + EDITOR));
        String saved = Files.readString(game.resolve("config/motionmenu.json"));
        assertTrue(saved.contains("\"spacing\": 14") && saved.contains("\"background\": \"Sunset\""), saved);

        // A second run answering Yes also resets the background, to BackgroundLibrary.BUILT_IN.
        Client.run(game, "press Menu Style", "press Reset", "press Yes, reset everything");
        assertTrue(Files.readString(game.resolve("config/motionmenu.json")).contains("\"background\": \"" + BackgroundLibrary.BUILT_IN));
    }

    @Test
    void flatSlidersFillInTheChosenColour() throws Exception {
        Client.run(dir.resolve("game"), "press Menu Style", "press Colours", "press Slider fill: BLUE", "press Layout",
                "move 0 0", "shot " + dir.resolve("a.png"), "press General", "press Flat buttons: ON", "press Layout",
                "move 0 0", "shot " + dir.resolve("b.png"));
        // Menu Y at 323,94, 96 wide, at 22 of -140..140: filled over its left 58%, unfilled to the right.
        BufferedImage flat = ImageIO.read(dir.resolve("a.png").toFile());
        // In shot pixels, GUI x 328 lies in the filled part of the slider and 414 past the fill,
        // both at GUI row 96.
        int fill = flat.getRGB(2 * 328, 2 * 96), rest = flat.getRGB(2 * 414, 2 * 96);
        for (int s = 0; s < 24; s += 8) {
            // For each channel (s = 0, 8, 16), the fill must be the track byte moved 0x66/255 of
            // the way toward 0x7755FF, within 2. For example, a track byte of 0 under a colour
            // byte of 0xFF gives 0xFF * 0x66 / 255 = 102.
            assertEquals((rest >> s & 0xFF) + ((0x7755FF >> s & 0xFF) - (rest >> s & 0xFF)) * 0x66 / 255.0, fill >> s & 0xFF, 2);
        }
        // Pressing "Flat buttons: ON" turns them off, so shot b shows the vanilla track colour at
        // the same point.
        assertEquals(0x2C2C2C, ImageIO.read(dir.resolve("b.png").toFile()).getRGB(2 * 328, 2 * 96) & 0xFFFFFF, "the vanilla track");
    }

    @Test
    void creditsOpenAndClose() throws Exception {
        String out = Client.run(dir.resolve("game"), "press Menu Style", "press Credits", "screen", "press Done", "screen",
                "press Credits", "click 2 2", "screen");
        // Only the "screen" lines are kept. Done and a click at 2,2 must each bring the editor
        // back, so exactly three remain.
        List<String> screens = out.lines().filter(line -> line.startsWith("screen ")).toList();
        assertEquals(List.of("screen bunny.motionmenu.CreditsScreen | Credits", EDITOR + " | Menu Style", EDITOR + " | Menu Style"), screens);
    }

    @Test
    void backgroundTabSlidersGridAndBrowser() throws Exception {
        Path game = background(dir.resolve("game"));
        // The clicks at GUI coordinates on the Background tab must leave Animation FPS 33, Dim 45
        // and Blur 5, and select Sunset. The click at 390,112 opens the full browser.
        String out = Client.run(game, "press Menu Style", "press Background", "click 269 56", "click 371 56", "click 269 80",
                "click 290 112", "move 0 0", "wait 300", "shot " + dir.resolve("a.png"), "screen",
                "click 390 112", "screen", "key escape", "press Import video / GIF...", "screen");
        assertTrue(out.contains("| Animation FPS: 33 |") && out.contains("| Dim: 45 |") && out.contains("| Blur: 5 |"), out);
        String saved = Files.readString(game.resolve("config/motionmenu.json"));
        assertTrue(saved.contains("\"background\": \"Sunset\"") && saved.contains("\"backgroundDim\": 45"), saved);
        // Shot pixel 6,260 is at the left edge, away from the menu. Red above twice the blue means
        // the orange frames show through the dim.
        int behind = ImageIO.read(dir.resolve("a.png").toFile()).getRGB(6, 260);
        assertTrue((behind >> 16 & 0xFF) > 2 * (behind & 0xFF), "the orange background plays behind, dimmed");
        List<String> screens = out.lines().filter(line -> line.startsWith("screen ")).toList();
        assertEquals("screen bunny.motionmenu.BackgroundScreen | Menu Background", screens.get(1), "View all");
        // After Escape, the Import button leads back to the same browser screen.
        assertEquals(screens.get(1), screens.get(2), "Import video / GIF...");
    }

    /** An imported background "Sunset" of two orange frames. */
    private static Path background(Path game) throws Exception {
        // Writes two 64x36 frames, 0.png and 1.png, reusing one image. They are 0xE06010, then
        // 0xF08020 after adding 0x102010, and both have red over twice their blue, as the
        // background check needs.
        Path folder = Files.createDirectories(game.resolve("config/motionmenu-backgrounds/Sunset"));
        BufferedImage frame = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 2; i++) {
            java.awt.Graphics g = frame.getGraphics();
            g.setColor(new java.awt.Color(0xE06010 + i * 0x102010));
            g.fillRect(0, 0, 64, 36);
            ImageIO.write(frame, "png", folder.resolve(i + ".png").toFile());
        }
        return game;
    }

    /** Pixels of the idle entries' silver in the custom menu's left column. */
    private static int silver(Path shot) throws Exception {
        // Counts exact 0xBFBFBF pixels in GUI x 10 to 120 and y 66 to 180, doubled for the shot.
        BufferedImage image = ImageIO.read(shot.toFile());
        int count = 0;
        for (int y = 2 * 66; y < 2 * 180; y++) {
            for (int x = 2 * 10; x < 2 * 120; x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0xBFBFBF) count++;
            }
        }
        return count;
    }

    /** Whether the editor's status line, right-aligned at the panel's top, reads exactly this text. */
    private static boolean says(Path shot, String text) throws Exception {
        // Draws the text into a blank 854x480 image where the editor puts it: right edge at GUI x
        // 395, y 4, in 0xFFA0A0A0. Every pixel it sets in the top 40 rows must be the same grey in
        // the shot. glyph > 0 rejects text that drew nothing.
        BufferedImage image = ImageIO.read(shot.toFile()), expected = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
        Font font = new Font();
        new GuiGraphicsExtractor(expected, 427, 240, null).text(font, Component.literal(text), 395 - font.width(text), 4, 0xFFA0A0A0, true);
        int glyph = 0;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 854; x++) {
                if (expected.getRGB(x, y) == 0xFFA0A0A0) {
                    glyph++;
                    if ((image.getRGB(x, y) & 0xFFFFFF) != 0xA0A0A0) return false;
                }
            }
        }
        return glyph > 0;
    }
}
