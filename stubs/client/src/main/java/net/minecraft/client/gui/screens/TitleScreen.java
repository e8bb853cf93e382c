// Stand-in for Minecraft's TitleScreen: the main menu with vanilla's button layout, logo, splash and copyright line.
package net.minecraft.client.gui.screens;

import com.mojang.realmsclient.RealmsMainScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    private static final String[] SPLASHES = {"Also try Terraria!", "Now headless!", "100% stand-in!", "Made of pixels!"};
    private final LogoRenderer logoRenderer = new LogoRenderer(false);
    private SplashRenderer splash;

    public TitleScreen() { super(Component.literal("Title Screen")); }

    @Override
    public void added() {
        // The splash comes from a fixed four-entry list here, not from the game's splash text
        // resource, and it is only set once added() runs.
        if (splash == null) splash = new SplashRenderer(SPLASHES[(int) (Math.random() * SPLASHES.length)]);
    }

    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"),
                b -> minecraft.gui.setScreen(new SelectWorldScreen(this))).bounds(x, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"),
                b -> minecraft.gui.setScreen(new JoinMultiplayerScreen(this))).bounds(x, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.online"),
                b -> minecraft.gui.setScreen(new RealmsMainScreen(this))).bounds(x, y + 48, 200, 20).build());
        addRenderableWidget(new IconButton(x - 24, y + 84, Component.literal("Language"), false, b -> minecraft.gui.setScreen(
                new LanguageSelectScreen(this, minecraft.options, minecraft.getLanguageManager()))));
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                b -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options, false))).bounds(x, y + 84, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> minecraft.stop()).bounds(x + 102, y + 84, 98, 20).build());
        addRenderableWidget(new IconButton(x + 204, y + 84, Component.literal("Accessibility"), true, b -> minecraft.gui.setScreen(
                new AccessibilityOptionsScreen(this, minecraft.options))));
        Component copyright = Component.literal("Copyright Mojang AB");
        int w = font.width(copyright);
        addRenderableWidget(new CopyrightText(width - w - 2, height - 10, w, 10, copyright));
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractPanorama(g, partialTick);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Logo and splash are drawn at full opacity on every frame, whereas the real title screen
        // can fade them in.
        logoRenderer.extractRenderState(g, width, 1.0f);
        if (splash != null) splash.extractRenderState(g, width, font, 1.0f);
        g.text(font, Component.literal("Minecraft " + minecraft.getLaunchedVersion()), 2, height - 10, 0xFFFFFFFF, true);
    }

    /** A 20x20 button showing an icon instead of its message (language "Aa", accessibility a figure). */
    private static final class IconButton extends Button {
        private final boolean figure;

        IconButton(int x, int y, Component message, boolean figure, OnPress press) {
            super(x, y, 20, 20, message, press);
            this.figure = figure;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            extractDefaultSprite(g);
            int x = getX(), y = getY(), c = active ? 0xFFFFFFFF : 0xFFA0A0A0;
            if (!figure) {
                g.centeredText(Minecraft.getInstance().font, "Aa", x + 10, y + 6, c);
                return;
            }
            g.fill(x + 9, y + 4, x + 11, y + 6, c);
            g.fill(x + 5, y + 7, x + 15, y + 8, c);
            g.fill(x + 9, y + 8, x + 11, y + 12, c);
            g.fill(x + 8, y + 12, x + 9, y + 16, c);
            g.fill(x + 11, y + 12, x + 12, y + 16, c);
        }
    }

    /** The bottom-right copyright line, a plain text widget. */
    private static final class CopyrightText extends AbstractWidget {
        CopyrightText(int x, int y, int w, int h, Component message) { super(x, y, w, h, message); }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            g.text(Minecraft.getInstance().font, getMessage(), getX(), getY() + 1, isHovered() ? 0xFFFFFF55 : 0xFFFFFFFF, true);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {}
    }
}
