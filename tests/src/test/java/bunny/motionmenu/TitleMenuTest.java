/*
 * Drives the client with scripts to check the custom title menu. Each entry must open its screen,
 * with Escape coming back to the title, and the wordmark and corner text must be drawn. Exit must
 * pass through a confirmation dialog before the game stops. Tests read the "screen" and "widget"
 * lines of the printed output, and pixels from a shot.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the custom title menu and its exit guard. */
class TitleMenuTest {
    private static final String TITLE = "screen net.minecraft.client.gui.screens.TitleScreen";

    @TempDir
    Path dir;

    @Test
    void everyEntryOpensItsScreenAndTheTitleIsDrawn() throws Exception {
        // Each entry's label and the end of the screen class it must open, in the order the script
        // visits them.
        String[][] entries = {
            {"Play", "worldselection.SelectWorldScreen"}, {"Settings", "options.OptionsScreen"},
            {"Skins", "bunny.motionmenu.SkinScreen"}, {"Multiplayer", "multiplayer.JoinMultiplayerScreen"},
            {"Realms", "com.mojang.realmsclient.RealmsMainScreen"}, {"Friends", "friends.FriendsOverlayScreen"},
            {"Resource Packs", "packs.PackSelectionScreen"}, {"Video Settings", "options.VideoSettingsScreen"},
            {"Language", "options.LanguageSelectScreen"}, {"Accessibility", "options.AccessibilityOptionsScreen"}};
        // The title is listed and shot after 700 ms. Then each entry is pressed, listed and left
        // with Escape, and a last listing checks the return.
        List<String> script = new ArrayList<>(List.of("screen", "wait 700", "shot " + dir.resolve("title.png")));
        for (String[] entry : entries) {
            script.addAll(List.of("press " + entry[0], "screen", "key escape"));
        }
        script.add("screen");
        String out = Client.run(dir.resolve("game"), script.toArray(String[]::new));

        // Cuts the output at the first listing after the title's, so the label checks see only the
        // title screen's widgets.
        String title = out.substring(0, out.indexOf("\nscreen ", out.indexOf(TITLE)));
        for (String label : List.of("Play", "Settings", "Skins", "Multiplayer", "Realms", "Friends", "Resource Packs",
                "Video Settings", "Language", "Accessibility", "Exit")) {
            assertTrue(title.contains("widget MenuTextButton | " + label + " |"), label);
        }
        // The text after "| Exit | " (9 characters) begins with x, y, width and height. The bottom
        // edge, y plus height, must stay within the 240-high GUI.
        String[] exit = title.substring(title.indexOf("| Exit | ") + 9).split("[ |]+");
        assertTrue(Integer.parseInt(exit[1]) + Integer.parseInt(exit[3]) <= 240, "the last entry fits on the screen");
        assertFalse(title.contains("widget Button") || title.contains("widget IconButton"),
                "the vanilla buttons give way to the entries");
        List<String> screens = out.lines().filter(line -> line.startsWith("screen ")).toList();
        // Listing 0 is the title, so entry i's screen is listing i + 1.
        for (int i = 0; i < entries.length; i++) {
            assertTrue(screens.get(i + 1).contains(entries[i][1] + " |"), screens.get(i + 1));
        }
        assertTrue(screens.get(screens.size() - 1).startsWith(TITLE), "escape comes back to the title screen");

        BufferedImage shot = ImageIO.read(dir.resolve("title.png").toFile());
        // Shots may be at any whole scale of the 427-wide GUI, so GUI offsets are multiplied by
        // it.
        int scale = shot.getWidth() / 427;
        // The corner text sits on its dark plate at the bottom right; the white wordmark at the top left.
        assertEquals(0, shot.getRGB(shot.getWidth() - 3 * scale, shot.getHeight() - 2 * scale) & 0xE0E0E0 & 0x808080);
        // Any pure white pixel in GUI x 24 to 224 and y 26 to 66 counts as the wordmark.
        assertTrue(white(shot, 24 * scale, 26 * scale, 200 * scale, 40 * scale), "the wordmark is drawn");
    }

    @Test
    void exitIsGuardedByTheDangerDialog() throws Exception {
        // Exit is opened four times and left by Cancel, Escape, a click at 2,2, and finally Quit
        // game. The last "screen" prints nothing because the game has stopped.
        String out = Client.run(dir.resolve("game"),
                "press Exit", "screen", "press Cancel", "screen",
                "press Exit", "key escape", "screen",
                "press Exit", "click 2 2", "screen",
                "press Exit", "press Quit game", "screen");
        List<String> screens = out.lines().filter(line -> line.startsWith("screen ")).toList();
        assertTrue(screens.get(0).startsWith("screen bunny.motionmenu.ConfirmDialog | Exit"), screens.get(0));
        assertTrue(out.contains("widget Button | Quit game |"));
        for (int i = 1; i <= 3; i++) {
            assertTrue(screens.get(i).startsWith(TITLE), "cancel, escape and a click outside go back: " + screens.get(i));
        }
        assertTrue(out.contains("\nstopped"), "Quit game stops the game");
        // That leaves four listings: the dialog, then three returns to the title.
        assertEquals(4, screens.size(), "nothing runs after the game stopped");
    }

    /**
     * True as soon as one pure white pixel lies in the rectangle, given in shot pixels.
     */
    private static boolean white(BufferedImage image, int x0, int y0, int width, int height) {
        for (int y = y0; y < y0 + height; y++) {
            for (int x = x0; x < x0 + width; x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF) return true;
            }
        }
        return false;
    }
}
