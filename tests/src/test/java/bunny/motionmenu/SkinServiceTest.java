/*
 * Calls SkinService directly in the test JVM against a local SkinServer. SkinService finds the
 * server through the SkinService.API_PROPERTY system property, which is set before the tests and
 * cleared after them. Each test waits on the returned future and checks the message of the failure
 * it ended with.
 */
package bunny.motionmenu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.skins.SkinServer;

/** SkinService's error paths against the stand-in skin server, in-process. */
class SkinServiceTest {
    @TempDir
    static Path dir;
    static SkinServer server;

    @BeforeAll
    static void start() throws Exception {
        server = SkinServer.start(0, Files.createDirectories(dir.resolve("skins")));
        System.setProperty(SkinService.API_PROPERTY, "http://127.0.0.1:" + server.port());
    }

    @AfterAll
    static void stop() {
        server.stop();
        System.clearProperty(SkinService.API_PROPERTY);
    }

    @Test
    void uploadWithoutTokenIsRefused() {
        // An empty token must draw a 401 refusal, which shows in the message.
        signIn("Steve", "");
        assertEquals("The skin service refused the upload (HTTP 401)", failure(SkinService.upload(new byte[8], false)));
    }

    @Test
    void unreachableServiceSaysSo() {
        String base = System.getProperty(SkinService.API_PROPERTY);
        // Port 1 on the loopback address is expected to refuse the connection. finally restores
        // the server address for later tests.
        System.setProperty(SkinService.API_PROPERTY, "http://127.0.0.1:1");
        try {
            assertTrue(failure(SkinService.skinOfPlayer("Alex")).startsWith("Could not reach the skin service: "));
        } finally {
            System.setProperty(SkinService.API_PROPERTY, base);
        }
    }

    /** The player's message, as SkinScreen shows it. */
    private static String failure(CompletableFuture<?> job) {
        // join wraps the failure in a CompletionException, and its cause carries the text that
        // SkinScreen shows.
        CompletionException e = assertThrows(CompletionException.class, job::join);
        return e.getCause().getMessage();
    }

    private static void signIn(String name, String token) {
        // The UUID is built from "OfflinePlayer:" plus the name. The user is then handed to a new
        // Minecraft over a "game" folder at 427x240.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        new Minecraft(dir.resolve("game"), new User(name, id, token), 427, 240);
    }
}
