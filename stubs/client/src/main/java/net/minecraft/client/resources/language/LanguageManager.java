// Stand-in for Minecraft's LanguageManager: a few languages and the selected one.
package net.minecraft.client.resources.language;

import java.util.LinkedHashMap;
import java.util.Map;

public class LanguageManager {
    /**
     * There are three fixed languages here, whereas Minecraft lists those found in resource packs.
     */
    private static final Map<String, String> LANGUAGES = new LinkedHashMap<>(Map.of("en_us", "English (US)"));
    static {
        LANGUAGES.put("de_de", "Deutsch (Deutschland)");
        LANGUAGES.put("fr_fr", "Français (France)");
    }
    private String selected = "en_us";

    public Map<String, String> getLanguages() { return LANGUAGES; }
    public String getSelected() { return selected; }
    public void setSelected(String code) { selected = code; }
}
