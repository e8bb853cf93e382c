// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Map<String, String> LANG = Map.ofEntries(
            Map.entry("menu.quit", "Quit Game"), Map.entry("menu.singleplayer", "Singleplayer"),
            Map.entry("menu.multiplayer", "Multiplayer"), Map.entry("menu.online", "Minecraft Realms"),
            Map.entry("menu.options", "Options..."), Map.entry("resourcePack.title", "Select Resource Packs"),
            Map.entry("gui.done", "Done"), Map.entry("gui.cancel", "Cancel"), Map.entry("gui.back", "Back"),
            Map.entry("options.on", "ON"), Map.entry("options.off", "OFF"),
            Map.entry("menu.returnToGame", "Back to Game"), Map.entry("menu.returnToMenu", "Save and Quit to Title"),
            Map.entry("options.title", "Options"), Map.entry("options.videoTitle", "Video Settings"),
            Map.entry("options.language", "Language..."), Map.entry("options.accessibility.title", "Accessibility Settings"),
            Map.entry("selectWorld.title", "Select World"), Map.entry("multiplayer.title", "Play Multiplayer"),
            Map.entry("menu.game", "Game Menu"));

    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    public MutableComponent(String text) { this.text = text; }

    /**
     * Keys resolve once, at creation, from this fixed table, and unknown keys give the key itself.
     * Minecraft resolves them when the text is read, in the selected language, so changing the
     * language here changes no text.
     */
    static String translate(String key) { return LANG.getOrDefault(key, key); }

    @Override public String contentText() { return text; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(UnaryOperator<Style> f) { return setStyle(f.apply(style)); }
    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override
    public String toString() { return getString(); }
}
