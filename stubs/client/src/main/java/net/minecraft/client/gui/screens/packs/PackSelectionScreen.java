// Stand-in for Minecraft's PackSelectionScreen: the folder packs as on/off toggles; Done hands the repository to the callback.
package net.minecraft.client.gui.screens.packs;

import java.nio.file.Path;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.util.Util;

public class PackSelectionScreen extends StandInMenuScreen {
    private final PackRepository repository;
    private final Consumer<PackRepository> output;
    private final Path packDir;

    public PackSelectionScreen(PackRepository repository, Consumer<PackRepository> output, Path packDir, Component title) {
        super(title, null);
        this.repository = repository;
        this.output = output;
        this.packDir = packDir;
        repository.reload();
    }

    private Component label(String id) {
        return Component.literal(id + ": " + Component.translatable(repository.isEnabled(id) ? "options.on" : "options.off").getString());
    }

    @Override
    protected void init() {
        for (String id : repository.getAvailableIds()) {
            row(label(id), b -> {
                // Toggles change the repository at once, whereas Minecraft's screen shows two
                // lists and commits on Done.
                repository.toggle(id);
                b.setMessage(label(id));
            });
        }
        addRenderableWidget(Button.builder(Component.literal("Open Pack Folder"), b -> Util.getPlatform().openPath(packDir))
                .bounds(width / 2 - 154, height - 27, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 + 4, height - 27, 150, 20).build());
        super.init();
    }

    @Override
    public void onClose() { output.accept(repository); }
}
