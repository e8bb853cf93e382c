// Stand-in for Minecraft's FormattedCharSequence: characters each with a Style, "§" codes already applied.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * Minecraft's FormattedCharSequence is a functional interface that feeds its characters to a sink;
 * this one keeps the text and one style per char in arrays.
 */
public final class FormattedCharSequence {
    public static final FormattedCharSequence EMPTY = new FormattedCharSequence("", new Style[0]);
    private final String text;
    private final Style[] styles;

    private FormattedCharSequence(String text, Style[] styles) { this.text = text; this.styles = styles; }

    public String text() { return text; }
    public int length() { return text.length(); }
    public Style styleAt(int i) { return styles[i]; }

    public FormattedCharSequence sub(int from, int to) {
        return new FormattedCharSequence(text.substring(from, to), Arrays.copyOfRange(styles, from, to));
    }

    /** text in style, with "§x" codes turned into style changes. */
    public static FormattedCharSequence forward(String text, Style style) {
        // Applies "§" codes, which Minecraft's forward passes through as plain characters.
        StringBuilder sb = new StringBuilder();
        List<Style> st = new ArrayList<>();
        append(text, style, sb, st);
        return new FormattedCharSequence(sb.toString(), st.toArray(new Style[0]));
    }

    public static FormattedCharSequence of(Component c) {
        StringBuilder sb = new StringBuilder();
        List<Style> st = new ArrayList<>();
        visit(c, Style.EMPTY, sb, st);
        return new FormattedCharSequence(sb.toString(), st.toArray(new Style[0]));
    }

    private static void visit(Component c, Style parent, StringBuilder sb, List<Style> st) {
        Style s = c.getStyle().applyTo(parent);
        append(c.contentText(), s, sb, st);
        for (Component sib : c.getSiblings()) visit(sib, s, sb, st);
    }

    private static void append(String text, Style base, StringBuilder sb, List<Style> st) {
        Style cur = base;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\u00a7') {
                if (i + 1 < text.length()) {
                    ChatFormatting f = ChatFormatting.getByCode(text.charAt(++i));
                    if (f == ChatFormatting.RESET) cur = base;
                    else if (f != null && f.isColor()) cur = base.withColor(f);
                    else if (f != null) cur = cur.applyFormat(f);
                }
                continue;
            }
            sb.append(ch);
            st.add(cur);
        }
    }
}
