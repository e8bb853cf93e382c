// Stand-in for Minecraft's ResourceManager: serves assets/<ns>/<path> from enabled folder packs (later on top) and the class path.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

/**
 * Minecraft's ResourceManager is an interface over pack resources; here it is a class that reads
 * folders and the class path directly, so zip packs are never read.
 */
public class ResourceManager {
    private final List<Path> packs; // bottom first

    public ResourceManager(List<Path> packs) { this.packs = List.copyOf(packs); }

    private static ClassLoader loader() { return ResourceManager.class.getClassLoader(); }

    public Optional<Resource> getResource(Identifier id) {
        String rel = "assets/" + id.getNamespace() + "/" + id.getPath();
        try {
            for (int i = packs.size() - 1; i >= 0; i--) {
                Path file = packs.get(i).resolve(rel);
                if (Files.isRegularFile(file)) return Optional.of(new Resource(packs.get(i).getFileName().toString(), file.toUri().toURL()));
            }
            URL url = loader().getResource(rel);
            return url == null ? Optional.empty() : Optional.of(new Resource("vanilla", url));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = loader().getResources("assets/");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    scan(Path.of(root.toURI()), folder, filter, out, "vanilla");
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    String base = "jar:" + new File(jar.getName()).toURI() + "!/";
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        String[] p = name.split("/", 3);
                        if (p.length == 3 && p[0].equals("assets") && p[2].startsWith(folder + "/") && !name.endsWith("/")) {
                            put(out, p[1], p[2], filter, "vanilla", new URL(base + name));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        for (Path pack : packs) scan(pack.resolve("assets"), folder, filter, out, pack.getFileName().toString());
        return out;
    }

    private static void scan(Path assets, String folder, Predicate<Identifier> filter, Map<Identifier, Resource> out, String source) {
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> nss = Files.list(assets)) {
            for (Path ns : nss.filter(Files::isDirectory).toList()) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
                        String path = folder + "/" + dir.relativize(f).toString().replace(File.separatorChar, '/');
                        put(out, ns.getFileName().toString(), path, filter, source, f.toUri().toURL());
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void put(Map<Identifier, Resource> out, String ns, String path, Predicate<Identifier> filter, String source, URL url) {
        try {
            Identifier id = Identifier.fromNamespaceAndPath(ns, path);
            if (filter.test(id)) out.put(id, new Resource(source, url));
        } catch (RuntimeException ignored) { // not a valid identifier
        }
    }
}
