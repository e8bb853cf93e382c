// Stand-in for Minecraft's AbstractSliderButton: a 0..1 slider set by clicking or dragging, or with left/right keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { setValueFromMouse(event.x()); }

    @Override
    protected void onDrag(MouseButtonEvent event, double dx, double dy) { setValueFromMouse(event.x()); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The arrow keys move the value whenever the slider is active; the real slider first needs
        // Enter or Space to turn value changing on, and this stub has no such toggle.
        if (!active || (event.key() != 262 && event.key() != 263)) return false;
        setValue(value + (event.key() == 263 ? -1.0 : 1.0) / (getWidth() - 8));
        return true;
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + 4)) / (getWidth() - 8)); }

    private void setValue(double v) {
        double old = value;
        value = Math.max(0, Math.min(1, v));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractTrackAndHandle(g);
        extractCenteredLabel(g, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** The vanilla-looking slider: a dark track with a bevelled handle at the value. */
    protected void extractTrackAndHandle(GuiGraphicsExtractor g) {
        int x = getX(), y = getY();
        // Drawn with fills; the real slider blits its track and handle sprites.
        AbstractButton.bevel(g, x, y, getWidth(), getHeight(), false, isFocused());
        AbstractButton.bevel(g, x + (int) (value * (getWidth() - 8)), y, 8, getHeight(), active, active && isHoveredOrFocused());
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }
}
