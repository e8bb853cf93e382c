// Stand-in for Minecraft's FriendsOverlayScreen: an empty friends list.
package net.minecraft.client.gui.screens.friends;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.network.chat.Component;

public class FriendsOverlayScreen extends StandInMenuScreen {
    public FriendsOverlayScreen(Screen parent) { super(Component.literal("Friends"), parent); }

    @Override
    protected void init() {
        back("gui.back");
        super.init();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, Component.literal("No friends online"), width / 2, height / 2 - 4, 0xFFA0A0A0);
    }
}
