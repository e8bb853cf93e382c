// Stand-in for Minecraft's Component: styled text with siblings; translatable keys resolve from a small table.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /** This component's own text, without its siblings. */
    String contentText();
    Style getStyle();
    List<Component> getSiblings();

    /** Plain text of this component and its siblings ("§" codes kept as written). */
    default String getString() {
        StringBuilder sb = new StringBuilder(contentText());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.of(this); }

    default MutableComponent copy() {
        MutableComponent m = new MutableComponent(contentText()).setStyle(getStyle());
        for (Component c : getSiblings()) m.append(c);
        return m;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text); }
    static MutableComponent empty() { return new MutableComponent(""); }
    static MutableComponent translatable(String key) { return new MutableComponent(MutableComponent.translate(key)); }
}
