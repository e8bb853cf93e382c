// Stand-in for Minecraft's ChatScreen: a text box at the bottom; Enter or Escape closes it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 8, 12, Component.literal("Chat")));
        input.setValue(initial);
        setFocused(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter (257) only closes the screen here; the real chat screen first sends the typed
        // message or command.
        if (event.key() == 257) {
            minecraft.gui.setScreen(null);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
