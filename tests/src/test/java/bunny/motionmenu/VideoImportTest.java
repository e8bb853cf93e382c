/*
 * Drives the mod's menu through a scripted client to check importing a video or GIF, with and
 * without the Video Loader companion. Each test sends commands such as press, click and pick in
 * order, then checks the printed "screen" and "open uri" lines or pixel colours in captured
 * frames. The rgb and count helpers map GUI coordinates to image pixels by dividing the frame
 * width by 427. GIF fixtures are written into the JUnit temp directory, and the companion test
 * checks that only the successful import leaves a folder of numbered PNG frames.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 17 and 18: importing a video or GIF without and with the Video Loader companion. */
class VideoImportTest {
    /**
     * Prefix of the printed line for the background browser, matched with startsWith or until.
     */
    private static final String BROWSER = "screen bunny.motionmenu.BackgroundScreen |";

    /**
     * A fresh directory per test; it holds the game folder, the fixtures and the screenshots.
     */
    @TempDir
    Path dir;

    @Test
    void withoutTheCompanionTheAddOnScreenLinksToIt() throws Exception {
        // The two "screen" commands print the lines checked below: one while the add-on card is
        // open, one after Close.
        String out = Client.run(dir.resolve("game"), "press Menu Style", "press Background", "press Import video / GIF...",
                "press Import video or GIF...", "screen", "shot " + dir.resolve("addon.png"),
                "press Get it on CurseForge", "press Get it on Modrinth", "press Close", "screen");
        List<String> screens = screens(out);
        assertTrue(screens.get(0).startsWith("screen bunny.motionmenu.VideoLoaderScreen | Custom videos need an add-on"));
        // Both links must be opened, in this order, each on its own line.
        assertTrue(out.contains("open uri " + VideoLoader.CURSEFORGE + "\nopen uri " + VideoLoader.MODRINTH + "\n"), out);
        assertTrue(screens.get(1).startsWith(BROWSER), "Close goes back to the browser");
        // Counts heading-coloured pixels in GUI rows 40 to 54 of the screenshot.
        assertTrue(count(shot("addon.png"), 0x55DDFF, 40, 54) > 0, "the card's heading is drawn");
    }

    @Test
    void withTheCompanionImportsFinishFailAndCancel() throws Exception {
        gif(dir.resolve("clip.gif"), 6);
        // Many more frames than clip.gif, so this import is still running when Cancel is pressed.
        gif(dir.resolve("long.gif"), 40);
        // Plain text with a video extension, so the import fails and shows the error screen.
        Files.writeString(dir.resolve("clip.mp4"), "no gif");
        Path game = dir.resolve("game");
        String overlay = "screen standin.videoloader.VideoLoaderStandIn$Overlay | Importing";
        // The chip's ring at the top right, and the importing tile's bar.
        Client client = Client.start(game, List.of("--with-video", "-Dstandin.videoloader.frameDelayMs=300"),
                "press Menu Style", "press Background", "click 394 112", // the "View all" tile
                "pick " + dir.resolve("clip.gif"), "press Import video or GIF...")
                .until(c -> rgb(c.frame(), 414, 15) == 0x55DDFF && rgb(c.frame(), 218, 104) == 0x55DDFF)
                .send("click 380 14").until(overlay) // the chip opens the overlay
                .send("press Back", "click 280 70").until(overlay) // and so does the importing tile
                // The GIF's frames fill its tile, and the toast says it was imported.
                .send("press Back", "move 0 0").until(c -> rgb(c.frame(), 220, 100) == 0x0000FF && count(c.frame(), 0x8CE99A, 111, 129) > 0)
                .send("pick " + dir.resolve("clip.mp4"), "press Import video or GIF...").until("screen bunny.motionmenu.ErrorScreen | Import failed")
                .send("press What's the solution?", "press Get the fast decoder").until("screen standin.videoloader.VideoLoaderStandIn$DecoderSetup")
                .send("press Back", "press Close").until(BROWSER)
                .send("pick " + dir.resolve("long.gif"), "press Import video or GIF...").until(c -> rgb(c.frame(), 414, 15) == 0x55DDFF)
                // The toast says it was cancelled.
                .send("click 380 14", "press Cancel").until(c -> count(c.frame(), 0xFFFFFF, 111, 129) > 0);
        // Quits before the file checks, so the imports are no longer running when the folder is
        // listed.
        client.quit();

        Path backgrounds = game.resolve("config/motionmenu-backgrounds");
        try (Stream<Path> folders = Files.list(backgrounds)) {
            assertEquals(List.of("clip"), folders.map(p -> p.getFileName().toString()).toList(),
                    "the failed and cancelled imports leave no folder");
        }
        // Frames are named with five zero-padded digits, 00000.png to 00005.png, one per GIF
        // frame.
        for (int i = 0; i < 6; i++) {
            assertTrue(Files.isRegularFile(backgrounds.resolve(String.format("clip/%05d.png", i))), "frame " + i);
        }
    }

    @Test
    void withoutTheCompanionTheSolutionOpensTheFfmpegPage() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Captures System.out; the finally block restores it even if the action throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // The action's argument is ignored here, so null is passed.
            SolutionScreen.decoder().action().accept(null);
        } finally {
            System.setOut(out);
        }
        assertEquals("open uri https://ffmpeg.org/download.html", printed.toString().trim());
    }

    private static List<String> screens(String out) {
        return out.lines().filter(line -> line.startsWith("screen ")).toList();
    }

    private BufferedImage shot(String name) throws Exception {
        return ImageIO.read(dir.resolve(name).toFile());
    }

    /** The colour at a GUI pixel. */
    private static int rgb(BufferedImage image, int x, int y) {
        // Integer GUI scale, e.g. a 854-pixel-wide frame gives 2, so GUI point (414, 15) reads
        // pixel (828, 30).
        int scale = image.getWidth() / 427;
        // Drops the alpha byte so results compare with plain 0xRRGGBB colours.
        return image.getRGB(x * scale, y * scale) & 0xFFFFFF;
    }

    /** Pixels of the colour in the rows from y0 to y1 (GUI pixels). */
    private static int count(BufferedImage image, int rgb, int y0, int y1) {
        int scale = image.getWidth() / 427, n = 0;
        // Scans image rows y0*scale up to but not including y1*scale across the full width; at
        // scale 2, GUI rows 40 to 54 cover rows 80 to 107.
        for (int y = y0 * scale; y < y1 * scale; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
            }
        }
        return n;
    }

    /** A blue GIF of the given frames, each with a red square moving across it. */
    private static void gif(Path file, int frames) throws Exception {
        // Takes the first GIF writer ImageIO offers; next() throws if there is none.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(file.toString()))) {
            writer.setOutput(out);
            // Null sequence metadata leaves the GIF's stream-level settings to the writer.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage frame = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
                var g = frame.createGraphics();
                g.setColor(Color.BLUE);
                g.fillRect(0, 0, 64, 36);
                g.setColor(Color.RED);
                // The square moves one pixel right per frame and wraps after 32, e.g. frame 39
                // starts at x 23.
                g.fillRect(16 + i % 32, 8, 16, 16);
                g.dispose();
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            // Ends the sequence before the try block closes the stream, so the GIF file is
            // complete.
            writer.endWriteSequence();
        }
    }
}
