// Stand-in for Minecraft's LanguageSelectScreen: one button per language, the selected one marked.
package net.minecraft.client.gui.screens.options;

import java.util.Map;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.StandInMenuScreen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;

public class LanguageSelectScreen extends StandInMenuScreen {
    private final LanguageManager languages;

    public LanguageSelectScreen(Screen parent, Options options, LanguageManager languages) {
        super(Component.literal("Language"), parent);
        this.languages = languages;
    }

    @Override
    protected void init() {
        for (Map.Entry<String, String> e : languages.getLanguages().entrySet()) {
            String mark = e.getKey().equals(languages.getSelected()) ? "> " : "";
            row(mark + e.getValue(), b -> {
                // Selecting only sets a field and redraws, whereas Minecraft applies the choice on
                // Done and reloads resources.
                languages.setSelected(e.getKey());
                rebuildWidgets();
            });
        }
        back("gui.done");
        super.init();
    }
}
