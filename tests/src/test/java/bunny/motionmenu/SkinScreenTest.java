package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.skins.SkinServer;

/** Jobs 19 to 24: the Skins screen, played against the stand-in skin server. */
class SkinScreenTest {
    static final int ALEX = 0xC08040, CAPE = 0x2040E0, STEVE = 0x30A030, FILE = 0xE020E0, RED = 0xFF5555;
    static final String FIELD = "click 290 70", OPEN = "press Skins";

    @TempDir
    static Path dir;
    static Path skins, file, notPng;
    static SkinServer server;

    @BeforeAll
    static void start() throws Exception {
        skins = Files.createDirectories(dir.resolve("skins"));
        png(skins.resolve("Alex.png"), ALEX);
        Files.write(skins.resolve("Alex.slim"), new byte[0]);
        png(skins.resolve("Alex.cape.png"), CAPE);
        png(skins.resolve("Steve.png"), STEVE);
        png(skins.resolve("Kai.png"), 0x808080);
        file = png(dir.resolve("mine.png"), FILE);
        notPng = Files.writeString(dir.resolve("notes.png"), "not an image");
        server = SkinServer.start(0, skins);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void job19LookUpAPlayer(@TempDir Path game) throws Exception {
        String out = play(game, "Steve", OPEN, "press Search & preview skin", "shot " + game.resolve("0.png"),
                FIELD, "type Alex", "wait 1500", "shot " + game.resolve("1.png"),
                "type X", "wait 1500", "shot " + game.resolve("2.png"),
                "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                "type Steve", "press Search & preview skin", "wait 1500", "shot " + game.resolve("3.png"), "screen");
        assertStatus(game.resolve("0.png"), "Type a player's name first");
        int[] alex = box(game.resolve("1.png"), ALEX);
        assertEquals(14 * alex[1], 32 * alex[0], 96, "Alex in the slim model, 14 pixels wide for 32 high");
        assertTrue(box(game.resolve("1.png"), CAPE)[0] > 0, "with the cape");
        assertStatus(game.resolve("2.png"), "Couldn't find any profile with name AlexX");
        assertEquals(alex[0], box(game.resolve("2.png"), ALEX)[0], "the preview stays");
        assertTrue(box(game.resolve("3.png"), STEVE)[0] > 0, "the search shows Steve");
        assertTrue(out.contains("widget CycleButton | Model: Classic (Steve) |"), "in Steve's model");
    }

    @Test
    void job20PreviewFromFileToggleAndReset(@TempDir Path game) throws Exception {
        play(game, "Steve", OPEN, "pick " + file, "press Preview skin from file...", "shot " + game.resolve("0.png"),
                "press Model: Classic (Steve)", "shot " + game.resolve("1.png"),
                "pick " + notPng, "press Preview skin from file...", "shot " + game.resolve("2.png"),
                "press Reset preview", "shot " + game.resolve("3.png"));
        int[] wide = box(game.resolve("0.png"), FILE), slim = box(game.resolve("1.png"), FILE);
        assertEquals(16 * wide[1], 32 * wide[0], 96, "classic: 16 wide for 32 high");
        assertEquals(14 * slim[1], 32 * slim[0], 96, "slim: 14 wide for 32 high");
        assertStatus(game.resolve("2.png"), "That is not a readable PNG");
        assertEquals(slim[0], box(game.resolve("2.png"), FILE)[0], "the preview stays");
        assertEquals(0, box(game.resolve("3.png"), FILE)[0], "back to your own skin");
    }

    @Test
    void job21ApplyUploadsAndKeepsACopy(@TempDir Path game) throws Exception {
        play(game, "Kai", OPEN, "pick " + file, "press Preview skin from file...", "press Model: Classic (Steve)",
                "press Apply to my account", "wait 1500");
        byte[] png = Files.readAllBytes(file);
        assertArrayEquals(png, Files.readAllBytes(skins.resolve("Kai.png")), "uploaded as Kai's skin");
        assertTrue(Files.exists(skins.resolve("Kai.slim")), "in the chosen model");
        List<Path> kept = list(game.resolve("config/motionmenu-skins/applied"));
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getFileName().toString().matches("\\d+-slim\\.png"), kept.toString());
        assertArrayEquals(png, Files.readAllBytes(kept.get(0)));
    }

    @Test
    void job22DownloadPreviewedSkinAndCape(@TempDir Path game) throws Exception {
        play(game, "Steve", OPEN, "press Download previewed skin", "shot " + game.resolve("0.png"),
                FIELD, "type Alex", "wait 1500", "press Download previewed skin");
        assertStatus(game.resolve("0.png"), "Preview a skin first");
        Path downloads = game.resolve("config/motionmenu-skins/downloads");
        assertEquals(2, list(downloads).size());
        assertArrayEquals(Files.readAllBytes(skins.resolve("Alex.png")), Files.readAllBytes(downloads.resolve("Alex-slim.png")));
        assertArrayEquals(Files.readAllBytes(skins.resolve("Alex.cape.png")), Files.readAllBytes(downloads.resolve("Alex-cape.png")));
    }

    @Test
    void job23BackUpOwnSkin(@TempDir Path game) throws Exception {
        play(game, "Alex", OPEN, "press Back up skin", "wait 1500");
        List<Path> backups = list(game.resolve("config/motionmenu-skins/backups"));
        assertEquals(1, backups.size());
        assertTrue(backups.get(0).getFileName().toString().matches("\\d+-slim\\.png"), backups.toString());
        assertArrayEquals(Files.readAllBytes(skins.resolve("Alex.png")), Files.readAllBytes(backups.get(0)));
    }

    @Test
    void job24OpenFolderFromTheProfileChip(@TempDir Path game) throws Exception {
        String out = play(game, "Steve", "press Steve", "press Open folder");
        Path root = game.resolve("config/motionmenu-skins");
        assertTrue(out.contains("\nopen path " + root + "\n"), out);
        for (String sub : List.of("downloads", "backups", "applied")) {
            assertTrue(Files.isDirectory(root.resolve(sub)), sub);
        }
    }

    private static String play(Path game, String player, String... commands) throws Exception {
        return Client.run(game, List.of("-Dmotionmenu.skinApi=http://127.0.0.1:" + server.port(),
                "--username", player, "--accessToken", player), commands);
    }

    /** Width and height, in shot pixels, of the model-stage pixels (left half) in exactly this colour. */
    private static int[] box(Path shot, int rgb) throws Exception {
        BufferedImage image = ImageIO.read(shot.toFile());
        int x0 = 9999, y0 = 9999, x1 = -1, y1 = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth() * 4 / 9; x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y);
                }
            }
        }
        return new int[] {x1 + 1 - Math.min(x0, x1 + 1), y1 + 1 - Math.min(y0, y1 + 1)};
    }

    /** The red status line (at the controls' left edge, 12 above the Done row) reads exactly this. */
    private static void assertStatus(Path shot, String message) throws Exception {
        BufferedImage image = ImageIO.read(shot.toFile());
        BufferedImage said = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        new GuiGraphicsExtractor(said, 427, 240, null).text(new Font(), message, 209, 174, 0xFF000000 | RED, true);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                boolean red = (image.getRGB(x, y) & 0xFFFFFF) == RED;
                assertEquals((said.getRGB(x, y) & 0xFFFFFF) == RED, red, "status \"" + message + "\" at " + x + "," + y);
            }
        }
    }

    private static List<Path> list(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.toList();
        }
    }

    private static Path png(Path path, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, 0xFF000000 | rgb);
        }
        ImageIO.write(image, "png", path.toFile());
        return path;
    }
}
