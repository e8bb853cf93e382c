package bunny.motionmenu;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;

/**
 * Talks to Mojang's profile, session and skin services. Every call runs off the game thread
 * and fails with a sentence a player can read, since the Skins screen shows it as it is.
 * The system property {@value #API_PROPERTY}, when set, is a base address that takes the
 * place of all three Mojang hosts.
 */
public final class SkinService {
    /** A base address such as {@code http://127.0.0.1:8765} used in place of Mojang's hosts. */
    public static final String API_PROPERTY = "motionmenu.skinApi";

    private static final String PROFILES = "https://api.mojang.com";
    private static final String SESSIONS = "https://sessionserver.mojang.com";
    private static final String SERVICES = "https://api.minecraftservices.com";
    private static final Duration TIMEOUT = Duration.ofSeconds(20);
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /** A player's skin PNG, its model, and their cape PNG (null when they have none). */
    public record Skin(byte[] png, boolean slim, byte[] cape) {}

    private SkinService() {}

    /** Looks a player up by name and downloads their skin and cape. */
    public static CompletableFuture<Skin> skinOfPlayer(String name) {
        return async(() -> {
            String path = "/users/profiles/minecraft/" + URLEncoder.encode(name, UTF_8);
            JsonObject profile = json(get(uri(PROFILES, path)), "No player called " + name);
            return skinOf(profile.get("id").getAsString());
        });
    }

    /** Puts a skin on the signed-in player's account, in the given model. */
    public static CompletableFuture<Void> upload(byte[] png, boolean slim) {
        // The token is read here, on the calling thread; only the request runs in the background.
        String token = Minecraft.getInstance().getUser().getAccessToken();
        return async(() -> {
            String boundary = "motionmenu-" + UUID.randomUUID();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"variant\"\r\n\r\n"
                    + (slim ? "slim" : "classic") + "\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"skin.png\""
                    + "\r\nContent-Type: image/png\r\n\r\n";
            HttpRequest request = HttpRequest.newBuilder(uri(SERVICES, "/minecraft/profile/skins"))
                    .timeout(TIMEOUT)
                    .header("Authorization", "Bearer " + token)
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head.getBytes(UTF_8), png,
                            ("\r\n--" + boundary + "--\r\n").getBytes(UTF_8))))
                    .build();
            int status = send(request).statusCode();
            if (status / 100 != 2) {
                throw new SkinException("The skin service refused the upload (HTTP " + status + ")");
            }
            return null;
        });
    }

    /** Saves the player's current skin into the folder as {@code <millis>-slim.png} or {@code -classic.png}. */
    public static CompletableFuture<Path> backupOwnSkin(Path folder) {
        UUID id = Minecraft.getInstance().getGameProfile().id();
        return async(() -> {
            Skin skin = skinOf(id.toString().replace("-", ""));
            Path file = folder.resolve(System.currentTimeMillis() + (skin.slim() ? "-slim" : "-classic") + ".png");
            try {
                Files.createDirectories(folder);
                Files.write(file, skin.png());
            } catch (IOException e) {
                throw new SkinException("Could not save the backup: " + e.getMessage());
            }
            return file;
        });
    }

    /** Profile id to skin: the session server's base64 "textures" property, then both PNGs. */
    private static Skin skinOf(String id) throws IOException, InterruptedException {
        JsonObject profile = json(get(uri(SESSIONS, "/session/minecraft/profile/" + id)), "No skin found for that player");
        for (JsonElement element : profile.getAsJsonArray("properties")) {
            JsonObject property = element.getAsJsonObject();
            if (!"textures".equals(property.get("name").getAsString())) {
                continue;
            }
            String decoded = new String(Base64.getDecoder().decode(property.get("value").getAsString()), UTF_8);
            JsonObject textures = JsonParser.parseString(decoded).getAsJsonObject().getAsJsonObject("textures");
            JsonObject skin = textures.getAsJsonObject("SKIN");
            if (skin == null) {
                break;
            }
            // Mojang only writes metadata for slim skins; no model means classic.
            JsonObject meta = skin.getAsJsonObject("metadata");
            boolean slim = meta != null && meta.has("model") && "slim".equals(meta.get("model").getAsString());
            JsonObject cape = textures.getAsJsonObject("CAPE");
            return new Skin(download(skin), slim, cape == null ? null : download(cape));
        }
        throw new SkinException(profile.get("name").getAsString() + " uses a default skin");
    }

    private static byte[] download(JsonObject texture) throws IOException, InterruptedException {
        HttpResponse<byte[]> response = get(URI.create(texture.get("url").getAsString()));
        if (response.statusCode() / 100 != 2) {
            throw new SkinException("Could not download the skin (HTTP " + response.statusCode() + ")");
        }
        return response.body();
    }

    /** The JSON of a successful answer; otherwise the service's own errorMessage, or notFound for 204/404. */
    private static JsonObject json(HttpResponse<byte[]> response, String notFound) {
        int status = response.statusCode();
        if (status / 100 == 2 && status != 204) {
            return JsonParser.parseString(new String(response.body(), UTF_8)).getAsJsonObject();
        }
        String message = status == 204 || status == 404 ? notFound : "The skin service answered HTTP " + status;
        try {
            JsonObject error = JsonParser.parseString(new String(response.body(), UTF_8)).getAsJsonObject();
            if (error.has("errorMessage")) {
                message = error.get("errorMessage").getAsString();
            }
        } catch (RuntimeException ignored) {
            // No JSON in the answer: keep our own sentence.
        }
        throw new SkinException(message);
    }

    private static HttpResponse<byte[]> get(URI uri) throws IOException, InterruptedException {
        return send(HttpRequest.newBuilder(uri).timeout(TIMEOUT).GET().build());
    }

    private static HttpResponse<byte[]> send(HttpRequest request) throws IOException, InterruptedException {
        return HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
    }

    /** A Mojang host's address, or the same path under the overriding base address. */
    private static URI uri(String host, String path) {
        String base = System.getProperty(API_PROPERTY);
        if (base == null || base.isBlank()) {
            return URI.create(host + path);
        }
        return URI.create(base.strip().replaceAll("/+$", "") + path);
    }

    /** Runs a job off the game thread and turns every failure into a readable sentence. */
    private static <T> CompletableFuture<T> async(Callable<T> job) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return job.call();
            } catch (SkinException e) {
                throw e;
            } catch (IOException | InterruptedException e) {
                // A refused connection often keeps its message on a nested cause.
                Throwable t = e;
                while (t.getMessage() == null && t.getCause() != null) {
                    t = t.getCause();
                }
                String why = t.getMessage() != null ? t.getMessage() : "no connection";
                throw new SkinException("Could not reach the skin service: " + why, e);
            } catch (Exception e) {
                throw new SkinException("The skin service sent an answer that could not be read", e);
            }
        });
    }

    /** A failure whose message is meant for the player. */
    private static final class SkinException extends RuntimeException {
        SkinException(String message) {
            super(message);
        }

        SkinException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
