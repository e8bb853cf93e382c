// Stand-in for Minecraft's Screen: a menu holding widgets, with the init/render/input hooks the mod's mixins target.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener, Renderable {
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused((GuiEventListener) null);
        init();
    }

    public void resize(int width, int height) { init(width, height); }

    public void tick() {}
    public void added() {}
    public void removed() {}
    public boolean shouldCloseOnEsc() { return true; }
    public void onClose() { minecraft.gui.setScreen(null); }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends Renderable> T addRenderableOnly(T r) { renderables.add(r); return r; }

    protected <T extends GuiEventListener> T addWidget(T l) { children.add(l); return l; }

    protected void removeWidget(GuiEventListener l) {
        children.remove(l);
        if (l instanceof Renderable r) renderables.remove(r);
        if (focused == l) focused = null;
    }

    protected void clearWidgets() { children.clear(); renderables.clear(); }

    public List<? extends GuiEventListener> children() { return children; }

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener l) {
        if (focused == l) return;
        if (focused != null) focused.setFocused(false);
        focused = l;
        if (l != null) l.setFocused(true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && focused.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, dx, dy)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        // Tab only moves forward here, among active and visible widgets; the real screen also
        // moves backward with Shift and navigates with the arrow keys.
        if (event.key() == 258) { // tab: focus the next active widget
            List<AbstractWidget> ws = new ArrayList<>();
            for (GuiEventListener c : children) if (c instanceof AbstractWidget w && w.active && w.visible) ws.add(w);
            if (ws.isEmpty()) return false;
            setFocused(ws.get((ws.indexOf(focused) + 1) % ws.size()));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level == null) {
            extractPanorama(g, partialTick);
        } else {
            g.fill(0, 0, width, height, 0x80101010);
        }
        extractBlurredBackground(g);
    }

    /**
     * Draws a blue gradient of sixteen bands where the real screen draws its rotating cube-map
     * panorama, and partialTick is unused.
     */
    protected void extractPanorama(GuiGraphicsExtractor g, float partialTick) {
        int bands = 16;
        for (int i = 0; i < bands; i++) {
            int t = i * 255 / (bands - 1);
            int r = 0x78 - 0x68 * t / 255, gr = 0xA8 - 0x90 * t / 255, b = 0xE0 - 0xB0 * t / 255;
            g.fill(0, height * i / bands, width, height * (i + 1) / bands, 0xFF000000 | r << 16 | gr << 8 | b);
        }
    }

    /**
     * Empty here, so nothing is blurred, while the real screen blurs what lies behind the menu.
     */
    protected void extractBlurredBackground(GuiGraphicsExtractor g) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
