// Stand-in for Minecraft's JoinMultiplayerScreen: an empty server list.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends StandInMenuScreen {
    public JoinMultiplayerScreen(Screen parent) { super(Component.translatable("multiplayer.title"), parent); }

    @Override
    protected void init() {
        row("Join Server", b -> {}).active = false;
        row("Direct Connection", b -> {}).active = false;
        // Disabled here, whereas Minecraft's Add Server opens a form.
        row("Add Server", b -> {}).active = false;
        back("gui.back");
        super.init();
    }
}
