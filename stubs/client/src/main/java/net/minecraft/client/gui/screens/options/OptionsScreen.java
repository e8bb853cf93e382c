// Stand-in for Minecraft's OptionsScreen: links to the other option screens.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends StandInMenuScreen {
    private final Options options;

    /**
     * inWorld is ignored, so the same five links show everywhere, fewer than Minecraft's options
     * screen offers.
     */
    public OptionsScreen(Screen parent, Options options, boolean inWorld) {
        super(Component.translatable("options.title"), parent);
        this.options = options;
    }

    @Override
    protected void init() {
        row("Video Settings...", b -> minecraft.gui.setScreen(new VideoSettingsScreen(this, minecraft, options)));
        row(Component.translatable("options.language"), b -> minecraft.gui.setScreen(new LanguageSelectScreen(this, options, minecraft.getLanguageManager())));
        row("Resource Packs...", b -> minecraft.gui.setScreen(new PackSelectionScreen(minecraft.getResourcePackRepository(), repo -> {
            options.updateResourcePacks(repo);
            minecraft.gui.setScreen(this);
        }, minecraft.getResourcePackDirectory(), Component.translatable("resourcePack.title"))));
        row("Accessibility Settings...", b -> minecraft.gui.setScreen(new AccessibilityOptionsScreen(this, options)));
        row("Online...", b -> minecraft.gui.setScreen(new OnlineOptionsScreen(this, options)));
        back("gui.done");
        super.init();
    }
}
