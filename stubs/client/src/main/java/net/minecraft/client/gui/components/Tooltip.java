// Stand-in for Minecraft's Tooltip: text shown next to the mouse over a hovered widget.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    public Component message() { return message; }

    public List<FormattedCharSequence> toCharSequence(Font font) { return font.split(message, 170); }
}
