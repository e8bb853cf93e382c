// Stand-in for Minecraft's AccessibilityOptionsScreen: a few on/off accessibility options.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.network.chat.Component;

public class AccessibilityOptionsScreen extends StandInMenuScreen {
    /**
     * These toggles live in static fields and ignore the options argument, whereas Minecraft keeps
     * them in Options and saves them.
     */
    private static boolean narrator, highContrast;

    public AccessibilityOptionsScreen(Screen parent, Options options) {
        super(Component.translatable("options.accessibility.title"), parent);
    }

    private static Component label(String name, boolean on) {
        return Component.literal(name + ": " + Component.translatable(on ? "options.on" : "options.off").getString());
    }

    @Override
    protected void init() {
        row(label("Narrator", narrator), b -> b.setMessage(label("Narrator", narrator = !narrator)));
        row(label("High Contrast", highContrast), b -> b.setMessage(label("High Contrast", highContrast = !highContrast)));
        back("gui.done");
        super.init();
    }
}
