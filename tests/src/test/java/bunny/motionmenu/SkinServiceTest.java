package bunny.motionmenu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.skins.SkinServer;

/** SkinService against the stand-in skin server, in-process. */
class SkinServiceTest {
    @TempDir
    static Path dir;
    static Path skins;
    static SkinServer server;

    @BeforeAll
    static void start() throws Exception {
        skins = Files.createDirectories(dir.resolve("skins"));
        Files.write(skins.resolve("Alex.png"), png(0xFFC08040));
        Files.write(skins.resolve("Alex.slim"), new byte[0]);
        Files.write(skins.resolve("Alex.cape.png"), png(0xFF2040E0));
        Files.write(skins.resolve("Steve.png"), png(0xFF30A030));
        Files.write(skins.resolve("Kai.png"), png(0xFF808080));
        server = SkinServer.start(0, skins);
        System.setProperty(SkinService.API_PROPERTY, "http://127.0.0.1:" + server.port());
    }

    @AfterAll
    static void stop() {
        server.stop();
        System.clearProperty(SkinService.API_PROPERTY);
    }

    @Test
    void lookupGivesSkinModelAndCape() throws Exception {
        SkinService.Skin skin = SkinService.skinOfPlayer("Alex").join();
        assertArrayEquals(Files.readAllBytes(skins.resolve("Alex.png")), skin.png());
        assertTrue(skin.slim());
        assertArrayEquals(Files.readAllBytes(skins.resolve("Alex.cape.png")), skin.cape());
        assertNull(SkinService.skinOfPlayer("Steve").join().cape());
    }

    @Test
    void unknownNameGivesTheServiceMessage() {
        assertEquals("Couldn't find any profile with name Nobody", failure(SkinService.skinOfPlayer("Nobody")));
    }

    @Test
    void uploadIsServedBack() throws Exception {
        signIn("Kai", "Kai");
        byte[] fresh = png(0xFFE0E020);
        SkinService.upload(fresh, true).join();
        SkinService.Skin skin = SkinService.skinOfPlayer("Kai").join();
        assertArrayEquals(fresh, skin.png());
        assertTrue(skin.slim());
    }

    @Test
    void uploadWithoutTokenIsRefused() {
        signIn("Steve", "");
        assertEquals("The skin service refused the upload (HTTP 401)", failure(SkinService.upload(new byte[8], false)));
    }

    @Test
    void backupWritesOwnSkin() throws Exception {
        signIn("Steve", "Steve");
        Path file = SkinService.backupOwnSkin(dir.resolve("backups")).join();
        assertTrue(file.getFileName().toString().matches("\\d+-classic\\.png"), file.toString());
        assertArrayEquals(Files.readAllBytes(skins.resolve("Steve.png")), Files.readAllBytes(file));
    }

    @Test
    void unreachableServiceSaysSo() {
        String base = System.getProperty(SkinService.API_PROPERTY);
        System.setProperty(SkinService.API_PROPERTY, "http://127.0.0.1:1");
        try {
            assertTrue(failure(SkinService.skinOfPlayer("Alex")).startsWith("Could not reach the skin service: "));
        } finally {
            System.setProperty(SkinService.API_PROPERTY, base);
        }
    }

    /** The player's message, as SkinScreen shows it. */
    private static String failure(CompletableFuture<?> job) {
        CompletionException e = assertThrows(CompletionException.class, job::join);
        return e.getCause().getMessage();
    }

    private static void signIn(String name, String token) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        new Minecraft(dir.resolve("game"), new User(name, id, token), 427, 240);
    }

    private static byte[] png(int argb) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, argb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
