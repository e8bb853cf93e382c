// Stand-in for Minecraft's Style: colour, bold/italic/underline/strikethrough and font of a text; unset parts inherit.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * This stub lacks the click, hover and insertion parts of Minecraft's Style, and it keeps colour
 * as a masked RGB Integer rather than a TextColor.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);
    private final Integer color;
    private final Boolean bold, italic, underlined, strikethrough;
    private final FontDescription font;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, FontDescription font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.font = font;
    }

    /** RGB colour, or null when unset. */
    public Integer getColor() { return color; }
    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isItalic() { return Boolean.TRUE.equals(italic); }
    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }
    public boolean isStrikethrough() { return Boolean.TRUE.equals(strikethrough); }
    public FontDescription getFont() { return font == null ? FontDescription.DEFAULT : font; }

    public Style withColor(int rgb) { return new Style(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, font); }
    public Style withColor(ChatFormatting f) { return f != null && f.isColor() ? withColor(f.getColor()) : this; }
    public Style withFont(FontDescription f) { return new Style(color, bold, italic, underlined, strikethrough, f); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, font);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, font);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, font);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, font);
            case RESET -> EMPTY;
            case OBFUSCATED -> this;
            default -> withColor(f);
        };
    }

    /** This style with its unset parts taken from parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, font != null ? font : parent.font);
    }
}
