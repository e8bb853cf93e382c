/*
 * Runs the client against a local SkinServer that serves skins from a temp "skins" folder and
 * stores uploads there. It checks the Skins screen's lookup, file preview, upload, download,
 * backup and folder buttons. start() launches a client signed in as one player and pointed at the
 * server. Tests then either poll the live frame with until() or quit and inspect saved shots. Each
 * test skin is one solid colour, so box() can measure a preview by that colour, while says()
 * matches the red status line.
 */
package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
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
    /**
     * Fill colours for the test skins and the picked file. box() relies on no other pixel of the
     * model stage sharing one. RED is the status colour that says() matches.
     */
    static final int ALEX = 0xC08040, CAPE = 0x2040E0, STEVE = 0x30A030, FILE = 0xE020E0, RED = 0xFF5555;
    /**
     * FIELD clicks the name field in the 854x480 window. OPEN opens the Skins screen from the
     * title.
     */
    static final String FIELD = "click 590 70", OPEN = "press Skins";

    @TempDir
    static Path dir;
    static Path skins, file, notPng;
    static SkinServer server;

    @BeforeAll
    static void start() throws Exception {
        // Alex gets a slim marker and a cape, while Steve and Kai are plain. Kai.png is
        // overwritten by the upload test. mine.png is the file to preview, and notes.png holds
        // text under a PNG name.
        skins = Files.createDirectories(dir.resolve("skins"));
        png(skins.resolve("Alex.png"), ALEX);
        Files.write(skins.resolve("Alex.slim"), new byte[0]);
        png(skins.resolve("Alex.cape.png"), CAPE);
        png(skins.resolve("Steve.png"), STEVE);
        png(skins.resolve("Kai.png"), 0x808080);
        file = png(dir.resolve("mine.png"), FILE);
        notPng = Files.writeString(dir.resolve("notes.png"), "not an image");
        // The port actually used is read back through server.port() in start().
        server = SkinServer.start(0, skins);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void job19LookUpAPlayer(@TempDir Path game) throws Exception {
        // Shot 0 comes after Search with an empty field. Typing Alex then brings a preview without
        // a Search press, and until waits for the cape's colour.
        Client client = start(game, "Steve", OPEN, "press Search & preview skin", "shot " + game.resolve("0.png"),
                FIELD, "type Alex").until(c -> box(c.frame(), CAPE)[0] > 0);
        int[] alex = box(client.frame(), ALEX);
        // Slim is 14 wide for 32 high. For example, a 28 by 64 box gives 14 * 64 = 32 * 28 = 896,
        // within 96.
        assertEquals(14 * alex[1], 32 * alex[0], 96, "Alex in the slim model, 14 pixels wide for 32 high");
        assertEquals("Slim (Alex)", model(client), "the button follows the typed lookup");
        // The extra X makes the lookup AlexX, which the server doesn't hold.
        client.send("type X").until(c -> says(c.frame(), "Couldn't find any profile with name AlexX"));
        assertEquals(alex[0], box(client.frame(), ALEX)[0], "the preview stays");
        // Five backspaces clear the five letters of "AlexX" before Steve is typed.
        client.send("key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                "type Steve", "press Search & preview skin").until(c -> box(c.frame(), STEVE)[0] > 0);
        assertEquals("Classic (Steve)", model(client), "in Steve's model");
        // The name survives the rebuild after Search, so a second Search previews it again.
        client.send("press Reset preview", "press Search & preview skin")
                .until(c -> box(c.frame(), STEVE)[0] > 0 || says(c.frame(), "Type a player's name first"));
        // until stops on either outcome, so this assertion tells which one happened.
        assertTrue(box(client.frame(), STEVE)[0] > 0, "the second search shows Steve");
        client.quit();
        assertTrue(says(shot(game, 0), "Type a player's name first"));
    }

    @Test
    void job20PreviewFromFileToggleAndReset(@TempDir Path game) throws Exception {
        // Shot 0 shows the file in Classic. The Model press moves it to Slim for shot 1. The text
        // file must then be refused, and Reset must drop the preview.
        play(game, "Steve", OPEN, "pick " + file, "press Preview skin from file...", "shot " + game.resolve("0.png"),
                "press Model: Classic (Steve)", "shot " + game.resolve("1.png"),
                "pick " + notPng, "press Preview skin from file...", "shot " + game.resolve("2.png"),
                "press Reset preview", "shot " + game.resolve("3.png"));
        // The 16:32 and 14:32 ratios tell the two models apart by the box of the file's colour.
        int[] wide = box(shot(game, 0), FILE), slim = box(shot(game, 1), FILE);
        assertEquals(16 * wide[1], 32 * wide[0], 96, "classic: 16 wide for 32 high");
        assertEquals(14 * slim[1], 32 * slim[0], 96, "slim: 14 wide for 32 high");
        assertTrue(says(shot(game, 2), "That is not a readable PNG"));
        // The refused file leaves the slim preview as it was, and after Reset no FILE pixel is
        // left.
        assertEquals(slim[0], box(shot(game, 2), FILE)[0], "the preview stays");
        assertEquals(0, box(shot(game, 3), FILE)[0], "back to your own skin");
    }

    @Test
    void job21ApplyUploadsAndKeepsACopy(@TempDir Path game) throws Exception {
        byte[] png = Files.readAllBytes(file);
        Path applied = game.resolve("config/motionmenu-skins/applied");
        // The Model press turns Kai's classic preview slim before Apply. until waits for the one
        // copy in "applied".
        start(game, "Kai", OPEN, "pick " + file, "press Preview skin from file...", "press Model: Classic (Steve)",
                "press Apply to my account").until(c -> holds(applied, png)).quit();
        // The server must now hold these bytes as Kai.png, with a Kai.slim marker.
        assertArrayEquals(png, Files.readAllBytes(skins.resolve("Kai.png")), "uploaded as Kai's skin");
        assertTrue(Files.exists(skins.resolve("Kai.slim")), "in the chosen model");
        assertTrue(list(applied).get(0).getFileName().toString().matches("\\d+-slim\\.png"), list(applied).toString());
    }

    @Test
    void job22DownloadPreviewedSkinAndCape(@TempDir Path game) throws Exception {
        // A download before any preview must put "Preview a skin first" in shot 0. After Alex's
        // lookup shows the cape, a download writes the skin and the cape.
        start(game, "Steve", OPEN, "press Download previewed skin", "shot " + game.resolve("0.png"), FIELD, "type Alex")
                .until(c -> box(c.frame(), CAPE)[0] > 0).send("press Download previewed skin").quit();
        assertTrue(says(shot(game, 0), "Preview a skin first"));
        Path downloads = game.resolve("config/motionmenu-skins/downloads");
        // Exactly two files: the skin named after its model and the cape, each equal to the
        // server's bytes.
        assertEquals(2, list(downloads).size());
        assertArrayEquals(Files.readAllBytes(skins.resolve("Alex.png")), Files.readAllBytes(downloads.resolve("Alex-slim.png")));
        assertArrayEquals(Files.readAllBytes(skins.resolve("Alex.cape.png")), Files.readAllBytes(downloads.resolve("Alex-cape.png")));
    }

    @Test
    void job23BackUpOwnSkin(@TempDir Path game) throws Exception {
        Path backups = game.resolve("config/motionmenu-skins/backups");
        byte[] png = Files.readAllBytes(skins.resolve("Alex.png"));
        // Signed in as Alex, Back up fetches the player's own skin. The single backup must match
        // Alex.png and be named with digits then "-slim.png".
        start(game, "Alex", OPEN, "press Back up skin").until(c -> holds(backups, png)).quit();
        assertTrue(list(backups).get(0).getFileName().toString().matches("\\d+-slim\\.png"), list(backups).toString());
    }

    @Test
    void job24OpenFolderFromTheProfileChip(@TempDir Path game) throws Exception {
        // The button labelled with the player's name leads to Open folder. That must print "open
        // path" with the skins root and create its three subfolders.
        String out = play(game, "Steve", "press Steve", "press Open folder");
        Path root = game.resolve("config/motionmenu-skins");
        assertTrue(out.contains("\nopen path " + root + "\n"), out);
        for (String sub : List.of("downloads", "backups", "applied")) {
            assertTrue(Files.isDirectory(root.resolve(sub)), sub);
        }
    }

    /** The client at the size the Skins screen is laid out for, signed in as the player. */
    private static Client start(Path game, String player, String... commands) throws Exception {
        // Each client gets the server's address through the motionmenu.skinApi property, an
        // 854x480 window matching FIELD and says(), and the player's name as its access token.
        return Client.start(game, List.of("-Dmotionmenu.skinApi=http://127.0.0.1:" + server.port(), "--width", "854",
                "--height", "480", "--username", player, "--accessToken", player), commands);
    }

    private static String play(Path game, String player, String... commands) throws Exception {
        return start(game, player, commands).quit();
    }

    /** The Model button's value in the client's newest listing. */
    private static String model(Client client) {
        String out = client.printed(), label = "widget CycleButton | Model: ";
        // lastIndexOf picks the newest listing, and the value runs up to the next " |".
        int at = out.lastIndexOf(label) + label.length();
        return out.substring(at, out.indexOf(" |", at));
    }

    /** Whether the folder holds one file, and it has these bytes. */
    private static boolean holds(Path folder, byte[] png) throws Exception {
        // A missing folder counts as empty, so until() can poll before the client creates it.
        // Exactly one file must be present.
        List<Path> files = Files.isDirectory(folder) ? list(folder) : List.of();
        return files.size() == 1 && Arrays.equals(png, Files.readAllBytes(files.get(0)));
    }

    /** Width and height, in shot pixels, of the model-stage pixels (left half) in exactly this colour. */
    private static int[] box(BufferedImage image, int rgb) {
        // Scans only the left 4/9 of the width and keeps the bounding box of exact-colour pixels.
        // With no match, x1 is -1 and the min gives 0, so the size is 0 by 0. Pixels across x 100
        // to 127 give a width of 28.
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
    private static boolean says(BufferedImage image, String message) {
        // Draws the message into a blank image of the same size at 380,414. The RED pixel sets of
        // the two images must match exactly, so any other red pixel on screen also fails the
        // check.
        BufferedImage said = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        new GuiGraphicsExtractor(said, 854, 480, null).text(new Font(), message, 380, 414, 0xFF000000 | RED, true);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (((image.getRGB(x, y) & 0xFFFFFF) == RED) != ((said.getRGB(x, y) & 0xFFFFFF) == RED)) return false;
            }
        }
        return true;
    }

    private static BufferedImage shot(Path game, int number) throws Exception {
        return ImageIO.read(game.resolve(number + ".png").toFile());
    }

    private static List<Path> list(Path folder) throws Exception {
        // try-with-resources closes the directory stream that Files.list opens.
        try (Stream<Path> files = Files.list(folder)) {
            return files.toList();
        }
    }

    private static Path png(Path path, int rgb) throws Exception {
        // A 64x64 image in one opaque colour.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, 0xFF000000 | rgb);
        }
        ImageIO.write(image, "png", path.toFile());
        return path;
    }
}
