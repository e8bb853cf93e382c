// Stand-in for Minecraft's Options: menu blur and the enabled resource packs (kept in <gameDir>/options.txt).
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.repository.PackRepository;

public class Options {
    private final Minecraft minecraft;
    private final Path file;
    private final OptionInstance<Integer> menuBackgroundBlurriness = new OptionInstance<>("options.accessibility.menu_background_blurriness", 5);
    public final List<String> resourcePacks = new ArrayList<>();

    public Options(Minecraft minecraft, Path gameDir) {
        this.minecraft = minecraft;
        this.file = gameDir.resolve("options.txt");
        try {
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                if (line.startsWith("resourcePacks:") && line.length() > 14) resourcePacks.addAll(List.of(line.substring(14).split(",")));
            }
        } catch (IOException ignored) {
        }
    }

    public OptionInstance<Integer> menuBackgroundBlurriness() { return menuBackgroundBlurriness; }

    public int getMenuBackgroundBlurriness() { return menuBackgroundBlurriness.get(); }

    public void updateResourcePacks(PackRepository repository) {
        resourcePacks.clear();
        resourcePacks.addAll(repository.getSelectedIds());
        try {
            Files.createDirectories(file.getParent());
            // Writes only this one line, with the packs comma-separated; the real client saves
            // every option and stores the pack list as a JSON array.
            Files.writeString(file, "resourcePacks:" + String.join(",", resourcePacks) + "\n");
        } catch (IOException ignored) {
        }
        minecraft.reloadResourcePacks();
    }
}
