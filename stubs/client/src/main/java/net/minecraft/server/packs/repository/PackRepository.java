// Stand-in for Minecraft's PackRepository: the folder packs in <gameDir>/resourcepacks and which are enabled, in enable order.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public class PackRepository {
    private final Path dir;
    private final List<String> available = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path dir) {
        this.dir = dir;
        // Scans at once, unlike Minecraft's PackRepository, which lists nothing until reload() is
        // called.
        reload();
    }

    /** Rescans the folder; enabled packs that are gone are dropped. */
    public void reload() {
        available.clear();
        try {
            Files.createDirectories(dir);
            try (Stream<Path> s = Files.list(dir)) {
                // Only subfolders count as packs here; Minecraft's repository also lists zip files
                // and built-in packs.
                s.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().forEach(available::add);
            }
        } catch (IOException ignored) {
        }
        selected.retainAll(available);
    }

    public Path getPackDirectory() { return dir; }
    public List<String> getAvailableIds() { return List.copyOf(available); }
    public List<String> getSelectedIds() { return List.copyOf(selected); }
    public boolean isEnabled(String id) { return selected.contains(id); }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) if (available.contains(id) && !selected.contains(id)) selected.add(id);
    }

    public void setEnabled(String id, boolean on) {
        selected.remove(id);
        if (on && available.contains(id)) selected.add(id);
    }

    public void toggle(String id) { setEnabled(id, !isEnabled(id)); }

    /** Folders of the enabled packs, bottom first. */
    public List<Path> getSelectedPaths() { return selected.stream().map(dir::resolve).toList(); }
}
