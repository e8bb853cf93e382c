// Stand-in helper (no Minecraft counterpart): a plain vanilla sub-menu with a parent, a centred title and a button column.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class StandInMenuScreen extends Screen {
    protected final Screen parent;
    private int rows;

    protected StandInMenuScreen(Component title, Screen parent) {
        super(title);
        this.parent = parent;
    }

    @Override
    protected void rebuildWidgets() {
        rows = 0;
        super.rebuildWidgets();
    }

    /** Adds the next 200-wide button of the centred column. */
    protected Button row(Component label, Button.OnPress press) {
        return addRenderableWidget(Button.builder(label, press).bounds(width / 2 - 100, height / 6 + 12 + 24 * rows++, 200, 20).build());
    }

    protected Button row(String label, Button.OnPress press) { return row(Component.literal(label), press); }

    /** The bottom button that goes back to the parent. */
    protected Button back(String key) {
        return addRenderableWidget(Button.builder(Component.translatable(key), b -> onClose()).bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
    }
}
