// Stand-in for Minecraft's OnlineOptionsScreen: online options; the friends-list confirmation just goes ahead.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.network.chat.Component;

public class OnlineOptionsScreen extends StandInMenuScreen {
    /**
     * Ignores options; its one row, fixed at ON, is disabled.
     */
    public OnlineOptionsScreen(Screen parent, Options options) { super(Component.literal("Online Options"), parent); }

    public static void confirmFriendsListEnabled(Minecraft minecraft, Runnable action, Screen parent) { action.run(); }

    @Override
    protected void init() {
        row("Friends List: ON", b -> {}).active = false;
        back("gui.done");
        super.init();
    }
}
