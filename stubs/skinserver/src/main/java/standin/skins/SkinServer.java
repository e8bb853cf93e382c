// Stand-in for Mojang's profile, session and skin services: answers their requests from a folder of skins.
package standin.skins;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves, on 127.0.0.1, the three requests the mod's SkinService makes, from a folder of skins:
 * {@code <dir>/<name>.png} is a player's skin, an empty {@code <name>.slim} beside it marks the slim
 * model and {@code <name>.cape.png} is their cape. A player's id is the offline-mode UUID of the
 * name ({@code UUID.nameUUIDFromBytes("OfflinePlayer:" + name)}, without dashes), as the stand-in
 * client derives it when no {@code --uuid} is given.
 * <p>
 * Token rule for uploads: {@code Authorization: Bearer <token>}. If {@code <dir>/tokens.properties}
 * has a line {@code token=name}, the token belongs to that player; otherwise the token itself is the
 * player's name (so {@code --username Alex --accessToken Alex} uploads as Alex), and an upload for a
 * name with no skin yet creates that player. No token, or one that gives no valid player name
 * (letters, digits, underscore, at most 16): 401.
 * <p>
 * Run: {@code SkinServer [--port N (8765)] [--skins DIR (skins)]}.
 */
public final class SkinServer {
    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");

    private final HttpServer http;
    private final Path dir;

    private SkinServer(HttpServer http, Path dir) {
        this.http = http;
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        Path dir = Path.of("skins");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--skins" -> dir = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        start(port, dir);
    }

    /** Starts serving {@code dir} on 127.0.0.1; port 0 picks any free port. */
    public static SkinServer start(int port, Path dir) throws IOException {
        Files.createDirectories(dir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SkinServer server = new SkinServer(http, dir);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("skin server on http://127.0.0.1:" + server.port());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String get = "GET".equals(ex.getRequestMethod()) ? path : "";
            if (get.startsWith("/users/profiles/minecraft/")) {
                String asked = URLDecoder.decode(path.substring(26), UTF_8);
                Optional<String> name = players().filter(n -> n.equalsIgnoreCase(asked)).findFirst();
                if (name.isEmpty()) {
                    JsonObject error = new JsonObject();
                    error.addProperty("path", "/users/profiles/minecraft/" + asked);
                    error.addProperty("errorMessage", "Couldn't find any profile with name " + asked);
                    send(ex, 404, error);
                } else {
                    send(ex, 200, profile(name.get()));
                }
            } else if (get.startsWith("/session/minecraft/profile/")) {
                String id = path.substring(27).replace("-", "").toLowerCase();
                Optional<String> name = players().filter(n -> id(n).equals(id)).findFirst();
                if (name.isEmpty()) {
                    send(ex, 204, null);
                } else {
                    send(ex, 200, session(name.get()));
                }
            } else if (get.startsWith("/textures/") && get.endsWith(".png") && get.indexOf('/', 10) < 0
                    && Files.isRegularFile(dir.resolve(get.substring(10)))) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                byte[] png = Files.readAllBytes(dir.resolve(get.substring(10)));
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
            } else if (path.equals("/minecraft/profile/skins") && "POST".equals(ex.getRequestMethod())) {
                upload(ex);
            } else {
                send(ex, 404, error("Not Found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error("Internal error"));
        } finally {
            ex.close();
        }
    }

    /** Stores an uploaded skin as the token's player: fields "variant" (classic/slim) and "file". */
    private void upload(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (token.isEmpty()) {
            send(ex, 401, error("Unauthorized"));
            return;
        }
        String name = token;
        Path tokens = dir.resolve("tokens.properties");
        if (Files.isRegularFile(tokens)) {
            Properties map = new Properties();
            try (InputStream in = Files.newInputStream(tokens)) {
                map.load(in);
            }
            name = map.getProperty(token, token);
        }
        if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            send(ex, 401, error("Unauthorized"));
            return;
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        // Only multipart uploads are read; a JSON body naming a skin url, which Mojang's endpoint
        // also takes, has no "file" part and gets 400.
        Map<String, byte[]> parts = multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        byte[] png = parts.get("file");
        // Only the PNG signature is looked at; Mojang's service also rejects an image that is not
        // skin-sized, such as 64x64 or 64x32.
        if (png == null || png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            send(ex, 400, error("Could not read the skin file"));
            return;
        }
        boolean slim = "slim".equalsIgnoreCase(new String(parts.getOrDefault("variant", new byte[0]), UTF_8).trim());
        Files.write(dir.resolve(name + ".png"), png);
        if (slim) {
            Files.write(dir.resolve(name + ".slim"), new byte[0]);
        } else {
            Files.deleteIfExists(dir.resolve(name + ".slim"));
        }
        JsonObject skin = new JsonObject();
        skin.addProperty("id", UUID.randomUUID().toString());
        skin.addProperty("state", "ACTIVE");
        skin.addProperty("url", texture(name + ".png"));
        skin.addProperty("variant", slim ? "SLIM" : "CLASSIC");
        JsonArray skins = new JsonArray();
        skins.add(skin);
        JsonObject answer = profile(name);
        answer.add("skins", skins);
        // Always empty here, even beside a <name>.cape.png; Mojang lists the capes the account
        // owns.
        answer.add("capes", new JsonArray());
        send(ex, 200, answer);
    }

    /** The session server's answer: the profile with its base64 "textures" property. */
    private JsonObject session(String name) {
        JsonObject textures = new JsonObject();
        JsonObject skin = new JsonObject();
        skin.addProperty("url", texture(name + ".png"));
        if (Files.exists(dir.resolve(name + ".slim"))) {
            JsonObject meta = new JsonObject();
            meta.addProperty("model", "slim");
            skin.add("metadata", meta);
        }
        textures.add("SKIN", skin);
        if (Files.isRegularFile(dir.resolve(name + ".cape.png"))) {
            JsonObject cape = new JsonObject();
            cape.addProperty("url", texture(name + ".cape.png"));
            textures.add("CAPE", cape);
        }
        JsonObject value = new JsonObject();
        value.addProperty("timestamp", System.currentTimeMillis());
        value.addProperty("profileId", id(name));
        value.addProperty("profileName", name);
        value.add("textures", textures);
        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        // The property has no signature field here; Mojang's session server signs it when the
        // request has unsigned=false.
        property.addProperty("value", Base64.getEncoder().encodeToString(value.toString().getBytes(UTF_8)));
        JsonArray properties = new JsonArray();
        properties.add(property);
        JsonObject answer = profile(name);
        answer.add("properties", properties);
        return answer;
    }

    /** Player names: every {@code <name>.png} that is not a cape. */
    private Stream<String> players() {
        try (Stream<Path> files = Files.list(dir)) {
            List<String> names = files.map(f -> f.getFileName().toString())
                    .filter(f -> f.endsWith(".png") && !f.endsWith(".cape.png"))
                    .map(f -> f.substring(0, f.length() - 4)).sorted().toList();
            return names.stream();
        } catch (IOException e) {
            return Stream.empty();
        }
    }

    private static String id(String name) {
        // A name-based (version 3) UUID, so it differs from the random id Mojang gives a real
        // account.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString().replace("-", "");
    }

    private String texture(String file) {
        return "http://127.0.0.1:" + port() + "/textures/" + file;
    }

    private static JsonObject profile(String name) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id(name));
        profile.addProperty("name", name);
        return profile;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorMessage", message);
        return error;
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Splits a multipart/form-data body into its fields by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
        // The first delimiter has no line break before it.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (at >= -2) {
            int start = at + delimiter.length;
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher m = PART_NAME.matcher(new String(body, start, headEnd - start, ISO_8859_1));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
