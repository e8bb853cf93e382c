// Stand-in for Minecraft's PauseScreen: the in-world game menu.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable("menu.game"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (showPauseMenu) {
            int x = width / 2 - 102, y = height / 4 + 8;
            addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> minecraft.gui.setScreen(null)).bounds(x, y, 204, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                    b -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options, true))).bounds(x, y + 48, 98, 20).build());
            // The LAN button is inert here; the real one opens the LAN sharing screen.
            addRenderableWidget(Button.builder(Component.literal("Open to LAN"), b -> {}).bounds(x + 106, y + 48, 98, 20).build()).active = false;
            addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"), b -> {
                // Only clears the level; the real button disconnects from the world first.
                minecraft.level = null;
                minecraft.gui.setScreen(new TitleScreen());
            }).bounds(x, y + 96, 204, 20).build());
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (showPauseMenu) g.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
    }
}
