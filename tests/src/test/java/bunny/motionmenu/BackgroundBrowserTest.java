/*
 * Runs a scripted client for each test, always starting with the button presses in OPEN that reach
 * the background browser, after seeding frame folders and a config file in a fresh temporary game
 * folder. The tests then check pixels in scale-2 screenshots, the screen and widget listings the
 * client prints, and the files it writes. The frame-writing and pixel-reading helpers come from
 * BackgroundTest.
 */
package bunny.motionmenu;

import static bunny.motionmenu.BackgroundTest.frames;
import static bunny.motionmenu.BackgroundTest.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14, 15 and 16: the background browser. Its grid is two tiles wide at 427x240: x 81 and 217, y 34 + 84 a row. */
class BackgroundBrowserTest {
    /**
     * Order matters: each press opens the next screen. BackgroundTest sends the same lines to
     * reach the browser too.
     */
    static final String[] OPEN = {"press Menu Style", "press Background", "press Import video / GIF..."};

    /**
     * JUnit gives each test a new folder, so no game folder, config or shot carries over from one
     * test to the next.
     */
    @TempDir
    Path dir;

    private Path shot(String name) {
        return dir.resolve(name + ".png");
    }

    private String run(Path game, String... commands) throws Exception {
        // The script is OPEN followed by the test's own commands. For example, three OPEN lines
        // and two commands give a five-line script.
        String[] script = new String[OPEN.length + commands.length];
        System.arraycopy(OPEN, 0, script, 0, OPEN.length);
        System.arraycopy(commands, 0, script, OPEN.length, commands.length);
        return Client.run(game, script);
    }

    /** Pixels of the colour within a GUI rectangle of a scale-2 shot. */
    private static int count(Path shot, int colour, int x0, int y0, int x1, int y1) throws Exception {
        BufferedImage image = ImageIO.read(shot.toFile());
        int n = 0;
        // Each GUI pixel covers a 2x2 block in the shot, so both ranges are doubled and end before
        // x1 and y1. The rectangle 81..209 by 166..178 scans 256 by 24, which is 6144 image
        // pixels. Masking drops alpha before the compare.
        for (int y = y0 * 2; y < y1 * 2; y++) for (int x = x0 * 2; x < x1 * 2; x++) n += (image.getRGB(x, y) & 0xFFFFFF) == colour ? 1 : 0;
        return n;
    }

    @Test
    void browseSelectPreviewAndScroll() throws Exception {
        Path game = dir.resolve("game"), imported = game.resolve("config/motionmenu-backgrounds");
        // A resource pack's background gets three frames. The pack only counts once it is switched
        // on.
        frames(game.resolve("resourcepacks/Pack1/assets/demo/motion_backgrounds/ocean"), 0x0000FF, 0xFF00FF, 0xFFFFFF);
        // The folders are written in the order gamma, beta, alpha, so the tile order can show that
        // the browser sorts them.
        frames(imported.resolve("gamma"), 0x00FF00);
        frames(imported.resolve("beta"), 0xFF0000, 0x00FFFF);
        frames(imported.resolve("alpha"), 0xFFFF00, 0x00FFFF);
        // At 2 FPS a frame lasts 500 ms, so shots taken 600 ms apart cannot both land on the same
        // frame.
        Files.writeString(game.resolve("config/motionmenu.json"), "{\"animationFps\": 2}");
        // A separate earlier run switches Pack1 on through the Resource Packs screen, so the pack
        // is active when the browser run starts.
        Client.run(game, "press Resource Packs", "press Pack1: OFF", "press Done");
        // The shots are taken at 300 ms and 900 ms. The previews are then turned off and listed. A
        // scroll of -4 over the grid moves it to the bottom, and the pointer hovers and then
        // clicks the tile at 145,142.
        String out = run(game, "wait 300", "shot " + shot("a"), "wait 600", "shot " + shot("b"),
                "press Previews: §aON", "screen", "shot " + shot("off"),
                "scroll 200 100 -4", "move 145 142", "wait 50", "shot " + shot("hover"), "click 145 142", "wait 100", "shot " + shot("picked"));

        List<Integer> ocean = List.of(0x0000FF, 0xFF00FF, 0xFFFFFF);
        // The image pixel 562,140 is GUI point 281,70, which is the second tile and holds the
        // pack's preview.
        int a = rgb(shot("a"), 562, 140), b = rgb(shot("b"), 562, 140);
        assertTrue(ocean.contains(a) && ocean.contains(b) && a != b, "the pack's preview plays");
        // The label switches from the §a ON form to §c OFF.
        assertTrue(out.contains("widget Button | Previews: §cOFF |"));
        // Previews off: each tile shows its first frame, built-in first, then the pack, then the folders sorted.
        int[][] tiles = {{145, 70, 0x1D2B53}, {281, 70, 0x0000FF}, {145, 154, 0xFFFF00}, {281, 154, 0xFF0000}};
        // Tile centres are GUI points, doubled to find image pixels. The order is: the first
        // built-in frame, the pack's blue, alpha's yellow and beta's red.
        for (int[] tile : tiles) assertEquals(tile[2], rgb(shot("off"), tile[0] * 2, tile[1] * 2));
        // Scrolled to the bottom, gamma sits at y 106; hovering shows its name, a click selects it.
        assertTrue(count(shot("hover"), 0xFFFFFF, 81, 166, 209, 178) > 20, "the name on hover");
        // The click writes the chosen folder's name into the config.
        assertTrue(Files.readString(game.resolve("config/motionmenu.json")).contains("\"background\": \"gamma\""));
        int behind = rgb(shot("picked"), 4, 4);
        // gamma is pure green. The check allows for dimming: green above 0x60 and red at zero,
        // since rgb already masks to 24 bits.
        assertTrue((behind >> 8 & 0xFF) > 0x60 && behind >> 16 == 0, "the menu behind switched: " + Integer.toHexString(behind));
    }

    @Test
    void deleteWithItsDialogToastFallbackAndErrorCard() throws Exception {
        Path game = dir.resolve("game"), imported = game.resolve("config/motionmenu-backgrounds");
        frames(imported.resolve("alpha"), 0xFFFF00);
        // alpha starts out selected, so deleting it forces a fallback.
        Files.writeString(game.resolve("config/motionmenu.json"), "{\"background\": \"alpha\"}");
        // A folder nested deeper than a path may be long: the file system refuses to walk it, root or not.
        Path chain = Files.createDirectories(dir.resolve("c0"));
        // Each pass moves the whole chain under a new c folder with a 200-character name. After 22
        // passes the path is over 4400 characters long, yet each move only touches short paths.
        for (int i = 1; i <= 22; i++) {
            Path up = Files.createDirectory(dir.resolve("c" + i));
            // The move returns the new location. Its parent, c i, becomes the chain that the next
            // pass moves.
            chain = Files.move(chain, up.resolve("d".repeat(200))).getParent();
        }
        Files.move(chain, imported.resolve("deep"));

        // After alpha is gone, the second click at the same spot targets deep. That delete fails
        // and leads to the error card. The taller window comes before the solution button is
        // pressed.
        String out = run(game, "click 336 43", "screen", "press Delete it", "shot " + shot("toast"), "screen",
                "click 336 43", "press Delete it", "screen", "resize 427 1000", "press What's the solution?", "screen");
        // Only the lines printed by the four screen commands are kept, in order, which gives
        // indexes 0 to 3.
        List<String> screens = out.lines().filter(line -> line.startsWith("screen ")).toList();
        assertTrue(screens.get(0).startsWith("screen bunny.motionmenu.ConfirmDialog | Delete background"), screens.get(0));
        assertFalse(Files.exists(imported.resolve("alpha")), "the folder is removed");
        // The toast is found by counting its green pixels in a band near the middle of the screen.
        assertTrue(count(shot("toast"), 0x8CE99A, 100, 100, 327, 140) > 50, "the toast");
        // Deleting the selected background resets the config to the built-in background's name.
        assertTrue(Files.readString(game.resolve("config/motionmenu.json")).contains("\"background\": \"Built-in (Sung Jinwoo)\""));
        assertTrue(screens.get(1).startsWith("screen bunny.motionmenu.BackgroundScreen"), screens.get(1));
        assertTrue(screens.get(2).startsWith("screen bunny.motionmenu.ErrorScreen | Something went wrong"), screens.get(2));
        assertTrue(screens.get(3).startsWith("screen bunny.motionmenu.SolutionScreen | How to fix this"), screens.get(3));
        assertTrue(Files.isDirectory(imported.resolve("deep")), "the failed delete kept it");

        // Unnest it again so the temporary folder can go.
        for (int i = 0; Files.exists(chain = (i == 0 ? imported.resolve("deep") : dir.resolve("u" + i)).resolve("d".repeat(200))); i++) {
            Files.move(chain, dir.resolve("u" + (i + 1)));
        }
    }

    @Test
    void folderAndHowToImport() throws Exception {
        Path game = dir.resolve("game");
        String out = run(game, "press Folder", "press How to import?", "resize 640 400", "screen", "shot " + shot("guide"),
                "press Watch the video guide", "shot " + shot("soon"), "press Close", "screen");
        // The Folder button prints the path it opens.
        assertTrue(out.contains("open path " + game.resolve("config/motionmenu-backgrounds")), out);
        assertTrue(Files.isDirectory(game.resolve("config/motionmenu-backgrounds")), "made when missing");
        assertTrue(out.contains("screen bunny.motionmenu.HelpScreen | How to import a video"));
        // The coming-soon line, in the heading's blue, under the steps.
        assertEquals(0, count(shot("guide"), 0x55DDFF, 0, 60, 640, 400));
        assertNotEquals(0, count(shot("soon"), 0x55DDFF, 0, 60, 640, 400));
        // lastIndexOf finds the final listing, so the check looks only at the screen that Close
        // returned to.
        assertTrue(out.substring(out.lastIndexOf("\nscreen ")).startsWith("\nscreen bunny.motionmenu.BackgroundScreen"),
                "Close goes back to the browser");
    }
}
