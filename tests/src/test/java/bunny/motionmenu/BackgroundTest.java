/*
 * Checks the animated background behind the menus by writing flat-colour PNG frames and a config
 * file, running the client and reading shot pixels. steps samples six shots 200 ms apart. It
 * asserts that each shot shows a known frame, either the same one or the next one in cyclic order,
 * and counts how many times the frame changed. frames, rgb and shows are also used by
 * BackgroundBrowserTest.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6 and 7: the animated background behind the menus, out of a world and in one. */
class BackgroundTest {
    /**
     * Each test gets a new folder, which holds both the game folder and the numbered shots.
     */
    @TempDir
    Path dir;

    /** Writes flat-colour frames 0.png, 1.png, ... into a folder. */
    static void frames(Path folder, int... colours) throws Exception {
        Files.createDirectories(folder);
        for (int i = 0; i < colours.length; i++) {
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 36; y++) image.setRGB(x, y, colours[i]);
            // Files are named by index, so file order matches the order of the colours given.
            ImageIO.write(image, "png", folder.resolve(i + ".png").toFile());
        }
    }

    /**
     * Always seeds a folder named beta and replaces any existing config with the given JSON.
     */
    static Path game(Path dir, String config, int... colours) throws Exception {
        Path game = dir.resolve("game");
        frames(game.resolve("config/motionmenu-backgrounds/beta"), colours);
        Files.writeString(game.resolve("config/motionmenu.json"), config);
        return game;
    }

    static int rgb(Path shot, int x, int y) throws Exception {
        // Masking drops alpha, so results compare directly with 0xRRGGBB constants.
        return ImageIO.read(shot.toFile()).getRGB(x, y) & 0xFFFFFF;
    }

    static Client.Shown shows(int x, int y, int colour) {
        // Reads Client.frame, the frame from the last check made by until.
        return client -> (client.frame().getRGB(x, y) & 0xFFFFFF) == colour;
    }

    /** Shots 200 ms apart; each steps on by at most one frame, in order. Gives how many steps there were. */
    int steps(Path game, List<Integer> frames, String... first) throws Exception {
        List<String> script = new ArrayList<>(List.of(first));
        // Six wait-and-shot pairs follow the given commands. Together they span about 1.2 seconds.
        for (int i = 0; i < 6; i++) script.addAll(List.of("wait 200", "shot " + dir.resolve(i + ".png")));
        Client.run(game, script.toArray(String[]::new));
        int steps = 0;
        for (int i = 0, was = -1; i < 6; i++) {
            // indexOf gives -1 for a colour that is not a listed frame, and the assert below then
            // fails.
            int now = frames.indexOf(rgb(dir.resolve(i + ".png"), 1, 1));
            // With three frames and was at 2, now may be 2 or 0, because the frame index wraps
            // around.
            assertTrue(now >= 0 && (was < 0 || now == was || now == (was + 1) % frames.size()), "frame " + now);
            // The first shot only sets was. Only later changes count.
            steps += was >= 0 && now != was ? 1 : 0;
            was = now;
        }
        return steps;
    }

    @Test
    void theSelectedBackgroundPlaysAtItsFpsWithDimAndFallsBack() throws Exception {
        Path game = game(dir, "{\"background\": \"beta\", \"animationFps\": 2, \"backgroundDim\": 50}",
                0xFF0000, 0x00FF00, 0x0000FF);
        // Half dimmed, a full channel shows as 0x80; at 2 FPS a second of shots sees one to three steps.
        List<Integer> dimmed = List.of(0x800000, 0x008000, 0x000080);
        int steps = steps(game, dimmed);
        assertTrue(steps >= 1 && steps <= 3, steps + " steps");
        Path shot = dir.resolve("0.png");
        // Corners on the far sides are compared with the top-left pixel, so a single colour must
        // fill the whole frame.
        for (int[] corner : new int[][] {{852, 1}, {1, 478}, {852, 400}}) {
            assertEquals(rgb(shot, 1, 1), rgb(shot, corner[0], corner[1]), "covering the screen");
        }
        // The new shot overwrites 0.png, which is then read as the Options screen.
        String out = Client.run(game, "press Settings", "screen", "shot " + shot);
        assertTrue(out.contains("OptionsScreen") && dimmed.contains(rgb(shot, 1, 1)), "Options gets it too");

        // A selected background that is gone plays the built-in frames instead.
        Files.writeString(game.resolve("config/motionmenu.json"), "{\"background\": \"gone\", \"animationFps\": 2}");
        // These are the built-in frames. The first, 0x1D2B53, is also the first tile's colour in
        // the browser test.
        assertTrue(steps(game, List.of(0x1D2B53, 0x2A3F6E, 0x3B2A5E, 0x1F4A4A)) >= 1, "the built-in frames play");
    }

    @Test
    void framesThatDoNotDecodeArePassedOverByTheMenuAndTheBrowsersPreview() throws Exception {
        // Dim is 0, so the colours read back exactly. The black frames 0 and 2 are then
        // overwritten with text that cannot decode.
        Path game = game(dir, "{\"background\": \"beta\", \"animationFps\": 2, \"backgroundDim\": 0}",
                0, 0xFF0000, 0, 0x0000FF);
        for (int broken : new int[] {0, 2}) {
            Files.writeString(game.resolve("config/motionmenu-backgrounds/beta/" + broken + ".png"), "not a png");
        }
        // The menu behind plays 1 and 3, and so does beta's tile in the browser.
        Client.start(game, List.of()).until(shows(1, 1, 0xFF0000)).until(shows(1, 1, 0x0000FF))
                .send(BackgroundBrowserTest.OPEN)
                .until(shows(562, 140, 0xFF0000)).until(shows(562, 140, 0x0000FF)).quit();
    }

    @Test
    void inAWorldMenusAndThePauseMenuGetItAtInGameOpacity() throws Exception {
        // Only one red frame exists, so any red at the sample point comes from the background.
        Path game = game(dir, "{\"background\": \"beta\", \"inGameBackground\": true, \"pauseBackground\": true,"
                + " \"inGameOpacity\": 50}", 0xFF0000);
        String[] shots = {"pause", "options", "chat", "inventory"};
        String out = Client.run(game, "press Play", "press Play Selected World", "key escape", "screen",
                "shot " + dir.resolve("pause.png"), "press Options...", "shot " + dir.resolve("options.png"),
                "key escape", "key escape", "key t", "shot " + dir.resolve("chat.png"), "key escape", "key e",
                "shot " + dir.resolve("inventory.png"));
        assertTrue(out.contains("screen net.minecraft.client.gui.screens.PauseScreen")
                && out.contains("widget GearButton | Menu Style |"), "the pause menu with its gear");
        for (String shot : shots) {
            int sky = rgb(dir.resolve(shot + ".png"), 700, 100);
            // Only the pause menu and Options should show the background. Chat and the inventory
            // show the sky alone.
            boolean animated = shot.equals("pause") || shot.equals("options");
            // Red at half opacity over the blue sky: red shows through but so does the sky.
            assertEquals(animated, (sky >> 16) > (sky & 0xFF), shot + ": " + Integer.toHexString(sky));
            // At 50 percent opacity, red stays below 0xF0 and some sky blue, above 0x40, still
            // shows through.
            if (animated) assertTrue((sky >> 16) < 0xF0 && (sky & 0xFF) > 0x40, "half opacity: " + Integer.toHexString(sky));
        }
    }
}
