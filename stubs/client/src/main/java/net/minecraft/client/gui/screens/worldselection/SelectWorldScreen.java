// Stand-in for Minecraft's SelectWorldScreen: one world to play, which joins it.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends StandInMenuScreen {
    public SelectWorldScreen(Screen parent) { super(Component.translatable("selectWorld.title"), parent); }

    @Override
    protected void init() {
        row("Play Selected World", b -> {
            // Playing only sets an empty level, and no world loads, unlike Minecraft.
            minecraft.level = new ClientLevel();
            minecraft.gui.setScreen(null);
        });
        row("Create New World", b -> {}).active = false;
        back("gui.back");
        super.init();
    }
}
