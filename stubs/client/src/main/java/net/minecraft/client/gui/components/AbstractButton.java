// Stand-in for Minecraft's AbstractButton: a pressable widget drawn as the grey vanilla button with a centred label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || (event.key() != 257 && event.key() != 32 && event.key() != 335)) return false;
        onPress();
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractDefaultSprite(g);
        extractCenteredLabel(g, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** The vanilla-looking button background: a bevelled grey box. */
    protected void extractDefaultSprite(GuiGraphicsExtractor g) {
        // Drawn with fills; the real class blits the button sprites instead, choosing the disabled
        // or highlighted one by state.
        bevel(g, getX(), getY(), getWidth(), getHeight(), active, active && isHoveredOrFocused());
    }

    static void bevel(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean active, boolean hovered) {
        g.fill(x, y, x + w, y + h, hovered ? 0xFFFFFFFF : 0xFF000000);
        if (!active) {
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF2C2C2C);
            return;
        }
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, hovered ? 0xFFA8A8A8 : 0xFF8B8B8B);
        g.fill(x + 2, y + 2, x + w - 1, y + h - 1, hovered ? 0xFF5A5A7A : 0xFF4A4A4A);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, hovered ? 0xFF7C7CA0 : 0xFF6E6E6E);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }
}
