// Stand-in for Minecraft's VideoSettingsScreen: a few video options, menu blur among them.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends StandInMenuScreen {
    private final Options options;

    public VideoSettingsScreen(Screen parent, Minecraft minecraft, Options options) {
        super(Component.translatable("options.videoTitle"), parent);
        this.options = options;
    }

    @Override
    protected void init() {
        row("Menu Background Blur: " + options.getMenuBackgroundBlurriness(), b -> {
            // Cycles 0 to 10 and wraps to 0 (10 + 1 = 11, 11 % 11 = 0), whereas Minecraft uses a
            // slider over that range.
            options.menuBackgroundBlurriness().set((options.getMenuBackgroundBlurriness() + 1) % 11);
            b.setMessage(Component.literal("Menu Background Blur: " + options.getMenuBackgroundBlurriness()));
        });
        row("Graphics: Fancy", b -> {}).active = false;
        row("Render Distance: 12 chunks", b -> {}).active = false;
        back("gui.done");
        super.init();
    }
}
