// Stand-in for Minecraft's AbstractWidget: a rectangle with a message that draws itself and takes clicks.
package net.minecraft.client.gui.components;

import java.time.Duration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x, y;
    protected int width, height;
    private Component message;
    public boolean active = true, visible = true;
    protected boolean isHovered;
    private boolean focused;
    private Tooltip tooltip;
    private Duration tooltipDelay = Duration.ZERO;
    private long hoverStart = -1;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        extractWidgetRenderState(g, mouseX, mouseY, partialTick);
        if (!isHovered || tooltip == null) {
            hoverStart = -1;
            return;
        }
        long now = System.currentTimeMillis();
        if (hoverStart < 0) hoverStart = now;
        if (now - hoverStart >= tooltipDelay.toMillis()) {
            var font = Minecraft.getInstance().font;
            g.setTooltipForNextFrame(font, tooltip.toCharSequence(font), mouseX, mouseY);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    /** The message centred in the widget, clipped to it when too wide. */
    protected void extractCenteredLabel(GuiGraphicsExtractor g, int color) {
        var font = Minecraft.getInstance().font;
        int w = font.width(message);
        boolean clip = w > width - 4;
        // A label too wide for the widget is clipped and left-aligned here; the real widget
        // scrolls it back and forth instead.
        if (clip) g.enableScissor(x + 2, y, x + width - 2, y + height);
        g.text(font, message, clip ? x + 2 : x + (width - w) / 2, y + (height - 8) / 2, color, true);
        if (clip) g.disableScissor();
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {}
    protected void onDrag(MouseButtonEvent event, double dx, double dy) {}

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // No click sound plays here; the real widget plays the button click sound before calling
        // onClick.
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (event.button() != 0 || !active || !visible) return false;
        onDrag(event, dx, dy);
        return true;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override public void setFocused(boolean focused) { this.focused = focused; }
    @Override public boolean isFocused() { return focused; }
    public boolean isHovered() { return isHovered; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }
    public boolean isActive() { return active && visible; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public Tooltip getTooltip() { return tooltip; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public void setTooltipDelay(Duration delay) { this.tooltipDelay = delay; }
}
