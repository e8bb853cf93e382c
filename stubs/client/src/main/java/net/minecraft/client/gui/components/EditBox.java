// Stand-in for Minecraft's EditBox: a one-line text field; typing and backspace edit it while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Takes over the text of the box it replaces, if any. */
    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        this(font, x, y, width, height, message);
        if (previous != null) value = previous.getValue();
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (v.equals(value)) return;
        value = v;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /**
     * There is no cursor or selection here. A typed character is always appended at the end,
     * backspace (GLFW key 259) drops the last code point, and every other key is ignored. The real
     * box edits at the cursor and also handles arrows, delete, selection and the clipboard.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        int cp = event.codepoint();
        if (!isFocused() || !active || cp < 32 || cp == 127 || cp == 0xA7) return false;
        setValue(value + Character.toString(cp));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !active || event.key() != 259) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
        int ty = y + (h - 8) / 2, room = Math.max(0, (w - 8) / Font.CHAR_WIDTH - 1);
        if (value.isEmpty() && !isFocused() && hint != null) {
            g.text(font, hint, x + 4, ty, 0xFF808080, true);
            return;
        }
        String shown = value.length() > room ? value.substring(value.length() - room) : value;
        g.text(font, shown, x + 4, ty, active ? 0xFFE0E0E0 : 0xFF707070, true);
        if (isFocused() && System.currentTimeMillis() / 300 % 2 == 0)
            g.text(font, "_", x + 4 + font.width(shown), ty, 0xFFE0E0E0, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }
}
