// Stand-in for Minecraft's Gui: holds the open screen and switches screens in vanilla's order.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    public void setScreen(Screen next) {
        // With a level loaded, null just closes the screen here; vanilla opens the death screen
        // instead when the player is dead.
        if (next == null && minecraft.level == null) next = new TitleScreen();
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }
}
