// Stand-in for Minecraft's AbstractContainerScreen: a screen showing a container's panel.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractContainerScreen<T> extends Screen {
    protected final T menu;
    protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() { return menu; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The key code is fixed at 69 (GLFW E) in this stub, whereas Minecraft checks the player's
        // configurable inventory key binding.
        if (event.key() == 69) { // the inventory key closes it
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        for (int i = 0; i < 36; i++) {
            int x = leftPos + 7 + (i % 9) * 18, y = topPos + 83 + (i / 9) * 18 + (i >= 27 ? 4 : 0);
            g.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
            g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF9D9D9D);
        }
        g.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
