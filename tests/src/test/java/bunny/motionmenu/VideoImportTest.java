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
    private static final String BROWSER = "screen bunny.motionmenu.BackgroundScreen |";

    @TempDir
    Path dir;

    @Test
    void withoutTheCompanionTheAddOnScreenLinksToIt() throws Exception {
        String out = Client.run(dir.resolve("game"), "press Menu Style", "press Background", "press Import video / GIF...",
                "press Import video or GIF...", "screen", "shot " + dir.resolve("addon.png"),
                "press Get it on CurseForge", "press Get it on Modrinth", "press Close", "screen");
        List<String> screens = screens(out);
        assertTrue(screens.get(0).startsWith("screen bunny.motionmenu.VideoLoaderScreen | Custom videos need an add-on"));
        assertTrue(out.contains("open uri " + VideoLoader.CURSEFORGE + "\nopen uri " + VideoLoader.MODRINTH + "\n"), out);
        assertTrue(screens.get(1).startsWith(BROWSER), "Close goes back to the browser");
        assertTrue(count(shot("addon.png"), 0x55DDFF, 40, 54) > 0, "the card's heading is drawn");
    }

    @Test
    void withTheCompanionImportsFinishFailAndCancel() throws Exception {
        gif(dir.resolve("clip.gif"), 6);
        gif(dir.resolve("long.gif"), 40);
        Files.writeString(dir.resolve("clip.mp4"), "no gif");
        Path game = dir.resolve("game");
        String out = Client.run(game, List.of("--with-video", "-Dstandin.videoloader.frameDelayMs=300"),
                "press Menu Style", "press Background", "click 394 112", // the "View all" tile
                "pick " + dir.resolve("clip.gif"), "press Import video or GIF...", "wait 200",
                "shot " + dir.resolve("running.png"), "click 380 14", "screen", "press Back",
                "click 280 70", "screen", "press Back", "move 0 0", "wait 2500", "shot " + dir.resolve("done.png"),
                "pick " + dir.resolve("clip.mp4"), "press Import video or GIF...", "wait 300", "screen",
                "press What's the solution?", "press Get the fast decoder", "screen", "press Back", "press Close",
                "pick " + dir.resolve("long.gif"), "press Import video or GIF...", "wait 300", "click 380 14",
                "press Cancel", "screen", "shot " + dir.resolve("cancel.png"));
        List<String> screens = screens(out);
        String overlay = "screen standin.videoloader.VideoLoaderStandIn$Overlay | Importing";
        assertTrue(screens.get(0).startsWith(overlay), "the chip opens the overlay: " + screens.get(0));
        assertTrue(screens.get(1).startsWith(overlay), "the importing tile opens the overlay: " + screens.get(1));
        assertTrue(screens.get(2).startsWith("screen bunny.motionmenu.ErrorScreen | Import failed"), screens.get(2));
        assertTrue(screens.get(3).startsWith("screen standin.videoloader.VideoLoaderStandIn$DecoderSetup"), screens.get(3));
        assertTrue(screens.get(4).startsWith(BROWSER), screens.get(4));

        Path backgrounds = game.resolve("config/motionmenu-backgrounds");
        try (Stream<Path> folders = Files.list(backgrounds)) {
            assertEquals(List.of("clip"), folders.map(p -> p.getFileName().toString()).toList(),
                    "the failed and cancelled imports leave no folder");
        }
        for (int i = 0; i < 6; i++) {
            assertTrue(Files.isRegularFile(backgrounds.resolve(String.format("clip/%05d.png", i))), "frame " + i);
        }

        BufferedImage running = shot("running.png");
        int scale = running.getWidth() / 427;
        assertEquals(0x55DDFF, running.getRGB(414 * scale, 15 * scale) & 0xFFFFFF, "the chip's ring at the top right");
        assertEquals(0x55DDFF, running.getRGB(218 * scale, 104 * scale) & 0xFFFFFF, "the importing tile's bar");
        BufferedImage done = shot("done.png");
        assertEquals(0x0000FF, done.getRGB(220 * scale, 100 * scale) & 0xFFFFFF, "the GIF's frames fill its tile");
        assertTrue(count(done, 0x8CE99A, 111, 129) > 0, "the toast says it was imported");
        assertTrue(count(shot("cancel.png"), 0xFFFFFF, 111, 129) > 0, "the toast says it was cancelled");
    }

    @Test
    void withoutTheCompanionTheSolutionOpensTheFfmpegPage() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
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

    /** Pixels of the colour in the rows from y0 to y1 (GUI pixels). */
    private static int count(BufferedImage image, int rgb, int y0, int y1) {
        int scale = image.getWidth() / 427, n = 0;
        for (int y = y0 * scale; y < y1 * scale; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
            }
        }
        return n;
    }

    /** A blue GIF of the given frames, each with a red square moving across it. */
    private static void gif(Path file, int frames) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(file.toString()))) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage frame = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
                var g = frame.createGraphics();
                g.setColor(Color.BLUE);
                g.fillRect(0, 0, 64, 36);
                g.setColor(Color.RED);
                g.fillRect(16 + i % 32, 8, 16, 16);
                g.dispose();
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        }
    }
}
