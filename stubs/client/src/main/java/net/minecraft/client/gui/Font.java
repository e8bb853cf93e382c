// Stand-in for Minecraft's Font: text metrics with a fixed 6 px per character and 9 px lines; "§x" codes measure 0.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else n++;
        }
        return n * CHAR_WIDTH;
    }

    public int width(Component text) { return width(text.getVisualOrderText()); }
    public int width(FormattedCharSequence text) { return text.length() * CHAR_WIDTH; }

    /** Word-wraps text to maxWidth, breaking at '\n'; each piece keeps its styles. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        FormattedCharSequence seq = text.getVisualOrderText();
        String t = seq.text();
        // Lines are counted in whole characters rather than Minecraft's measured glyph widths:
        // maxWidth 170 allows 28 characters, and any maxWidth below 6 still allows one.
        int n = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (int start = 0; ; ) {
            int nl = t.indexOf('\n', start), end = nl < 0 ? t.length() : nl, p = start;
            do {
                if (end - p <= n) {
                    out.add(seq.sub(p, end));
                    break;
                }
                int brk = t.lastIndexOf(' ', p + n);
                if (brk <= p) {
                    out.add(seq.sub(p, p + n));
                    p += n;
                } else {
                    out.add(seq.sub(p, brk));
                    p = brk + 1;
                    while (p < end && t.charAt(p) == ' ') p++;
                }
            } while (p < end);
            if (nl < 0) return out;
            start = nl + 1;
        }
    }

    public int wordWrapHeight(Component text, int maxWidth) { return split(text, maxWidth).size() * lineHeight; }
}
