package bunny.motionmenu;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The backgrounds the menu can animate with: the built-in one, resource pack
 * backgrounds and imported folders of frames.
 */
public final class BackgroundLibrary {

    /**
     * Label for the bundled animation; frames() and delete() check for this name before looking on
     * disk.
     */
    public static final String BUILT_IN = "Built-in (Sung Jinwoo)";

    /**
     * Imported backgrounds are subfolders of this folder in the Fabric config directory, resolved
     * once when the class loads.
     */
    private static final Path ROOT =
            FabricLoader.getInstance().getConfigDir().resolve("motionmenu-backgrounds");

    /** Pack texture folder, one subfolder (= background) per animation: {@code motion_backgrounds/<name>/0.png}. */
    private static final String PACK_ROOT = "motion_backgrounds";

    private BackgroundLibrary() {
    }

    private static ResourceManager resources() {
        return Minecraft.getInstance().getResourceManager();
    }

    private static boolean isFrame(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    /** Resource pack subfolders, each playable as its own background. */
    public static List<String> packNames() {
        // The map is rebuilt on every call, so sorting this copy leaves nothing shared.
        List<String> names = new ArrayList<>(packFolders().keySet());
        Collections.sort(names);
        return names;
    }

    public static boolean isPack(String name) {
        return packFolders().containsKey(name);
    }

    /** Reads every frame of a pack in a fixed order. */
    public static List<byte[]> packFrames(String name) {
        List<Identifier> ids = packFolders().get(name);
        if (ids == null) return List.of();
        List<byte[]> frames = new ArrayList<>();
        // Frames that vanish or fail to read are skipped, so the result can be shorter than the id
        // list.
        for (Identifier id : ids) {
            try {
                Optional<Resource> resource = resources().getResource(id);
                if (resource.isPresent()) {
                    try (InputStream in = resource.get().open()) {
                        frames.add(in.readAllBytes());
                    }
                }
            } catch (IOException ignored) {
            }
        }
        return frames;
    }

    public static List<Identifier> packFrameIds(String name) {
        return packFolders().getOrDefault(name, List.of());
    }

    /**
     * Unlike packFrames, a frame missing from the loaded packs is reported as an error.
     */
    public static byte[] packFrame(Identifier id) throws IOException {
        Optional<Resource> resource = resources().getResource(id);
        if (resource.isEmpty()) throw new IOException("The pack no longer has " + id);
        try (InputStream in = resource.get().open()) {
            return in.readAllBytes();
        }
    }

    /** Pack background name -> its frames, read from the loaded resource packs. */
    private static Map<String, List<Identifier>> packFolders() {
        Map<String, List<Identifier>> found = new HashMap<>();
        // Matching folders from every namespace are merged into one background.
        for (Identifier id : resources().listResources(PACK_ROOT, p -> isFrame(p.getPath())).keySet()) {
            String[] parts = id.getPath().split("/"); // motion_backgrounds/<name>/<frame>.png
            // Keeps only frames directly inside a background folder; loose files at the root and
            // deeper subfolders are skipped.
            if (parts.length != 3) continue;
            found.computeIfAbsent(parts[1], k -> new ArrayList<>()).add(id);
        }
        for (List<Identifier> frames : found.values()) {
            // Paths compare as text, so 10.png plays before 2.png; zero-padded names keep numeric
            // order.
            frames.sort(Comparator.comparing(Identifier::getPath)); // frame animations play in order
        }
        return found;
    }

    /**
     * A texture id for a background: the prefix, the name lowercased with anything outside
     * [a-z0-9_] turned into "_", then "_" and the name's hash in hex, so names that differ only in
     * case or punctuation get ids of their own: "My Clip!" with "thumb_" becomes "thumb_my_clip__"
     * followed by the hash.
     */
    static Identifier textureId(String prefix, String background) {
        return Identifier.fromNamespaceAndPath("motionmenu", prefix + background.toLowerCase().replaceAll("[^a-z0-9_]", "_")
                + "_" + Integer.toHexString(background.hashCode()));
    }

    public static Path root() {
        return ROOT;
    }

    public static Path folderOf(String name) {
        return ROOT.resolve(name);
    }

    /** The built-in background first, then pack backgrounds, then imported folders. */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        names.add(BUILT_IN);
        names.addAll(packNames());
        // With no import folder, only the built-in and pack backgrounds are listed; a failed
        // listing is dropped the same way.
        if (Files.isDirectory(ROOT)) {
            try (Stream<Path> entries = Files.list(ROOT)) {
                // Only directories count as backgrounds; loose files in the root are ignored.
                entries.filter(Files::isDirectory)
                        .map(p -> p.getFileName().toString())
                        .sorted()
                        .forEach(names::add);
            } catch (IOException ignored) {
            }
        }
        return names;
    }

    /** The frames of an imported background, in a fixed order (empty for the built-in one). */
    public static List<Path> frames(String name) {
        if (BUILT_IN.equals(name)) return List.of();
        Path folder = folderOf(name);
        // Pack backgrounds have no folder here, so they also give an empty list.
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> entries = Files.list(folder)) {
            return entries
                    .filter(p -> isFrame(p.getFileName().toString()))
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    /** Removes an imported background for good. The built-in one cannot be deleted. */
    public static void delete(String name) throws IOException {
        if (BUILT_IN.equals(name)) return;
        Path folder = folderOf(name);
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> entries = Files.walk(folder)) {
            // Reverse path order puts children before parents, so each directory is empty by the
            // time it is deleted. Failed entries are skipped and can leave part of the folder
            // behind.
            entries.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.delete(p);
                } catch (IOException ignored) {
                }
            });
        }
    }
}
