/*
 * Rebuilds the title screen when the menu is created, in one of two ways. In the custom style it
 * clears the vanilla widgets and lays out a vertical column of text buttons. In the vanilla style
 * it keeps vanilla's widgets, shifts them and swaps the quit button for one that asks first. At
 * render time the custom style draws everything itself and cancels vanilla drawing. The vanilla
 * style instead moves each widget recorded in motionmenu$resting every frame and replaces the logo
 * and splash calls. Settings are read fresh from MenuConfig.get() in each method, and
 * guardVanillaQuit runs before restyleVanilla so the replacement quit button is nudged and
 * recorded too.
 */
package bunny.motionmenu.mixin;

import bunny.motionmenu.ConfirmDialog;
import bunny.motionmenu.GearButton;
import bunny.motionmenu.MenuConfig;
import bunny.motionmenu.MenuIntro;
import bunny.motionmenu.MenuStyleScreen;
import bunny.motionmenu.MenuTextButton;
import bunny.motionmenu.ProfileWidget;
import bunny.motionmenu.SkinScreen;

import com.mojang.realmsclient.RealmsMainScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.friends.FriendsOverlayScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.OnlineOptionsScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reshapes the title screen: a wordmark, an aligned list of coloured text
 * entries, an intro animation from offscreen, corner gear and profile buttons,
 * and bottom corner text. In vanilla style the vanilla layout is kept but
 * nudged, animated in and given a guarded quit button.
 */
@Mixin(TitleScreen.class)
public abstract class TitleScreenUiMixin extends Screen {
    private static final int TITLE_TOP = 26;
    private static final int BOTTOM_MARGIN = 34;
    private static final int ITEM_HEIGHT = 12;
    /**
     * Height of one bottom corner text line and of its plate; the two corner lines stack by this
     * amount.
     */
    private static final int LINE = 11;
    /**
     * Gap between corner text and the right screen edge, and the plate's extra margin left of the
     * text.
     */
    private static final int PLATE_PAD = 4;
    /**
     * ARGB plate fill, faded by the intro together with the text.
     */
    private static final int PLATE_COLOUR = 0xC0000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final float TITLE_FLY_IN = 50f;
    private static final float CORNER_FLY_IN = 90f;
    private static final int VANILLA_TITLE_TOP = 30;

    /**
     * Only satisfies Screen's constructor so the class compiles; the injected methods run on the
     * title screen instance itself.
     */
    private TitleScreenUiMixin(Component title) { super(title); }

    /**
     * One custom menu row; danger selects the exit colour pair instead of the normal hover and
     * idle colours.
     */
    private record Entry(String label, Runnable action, boolean danger) {
        Entry(String label, Runnable action) { this(label, action, false); }
    }

    /**
     * Every navigation here goes through this, including returning to this screen after a dialog
     * or pack change.
     */
    private void motionmenu$open(Screen screen) { this.minecraft.gui.setScreen(screen); }

    @Inject(method = "init", at = @At("TAIL"))
    private void motionmenu$buildMenu(CallbackInfo ci) {
        MenuConfig cfg = MenuConfig.get();
        // Corner buttons are added first in both styles, so restyleVanilla can recognise and skip
        // them by type.
        motionmenu$addCorner();
        if (cfg.uiStyle == MenuConfig.UiStyle.VANILLA) {
            motionmenu$guardVanillaQuit();
            motionmenu$restyleVanilla(cfg);
            return;
        }
        this.clearWidgets(); // drop all vanilla widgets
        motionmenu$addCorner(); // re-add corner buttons after clearWidgets removed them

        // List order is the top-to-bottom order on screen, and each entry's index is passed to its
        // MenuTextButton.
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry("Play", () -> motionmenu$open(new SelectWorldScreen(this))));
        entries.add(new Entry("Settings", () -> motionmenu$open(new OptionsScreen(this, this.minecraft.options, false))));
        entries.add(new Entry("Skins", () -> motionmenu$open(new SkinScreen(this))));
        entries.add(new Entry("Multiplayer", () -> motionmenu$open(new JoinMultiplayerScreen(this))));
        entries.add(new Entry("Realms", () -> motionmenu$open(new RealmsMainScreen(this))));
        entries.add(new Entry("Friends", this::motionmenu$openFriends));
        entries.add(new Entry("Resource Packs", this::motionmenu$openResourcePacks));
        entries.add(new Entry("Video Settings", () -> motionmenu$open(new VideoSettingsScreen(this, this.minecraft, this.minecraft.options))));
        entries.add(new Entry("Language", () -> motionmenu$open(new LanguageSelectScreen(this, this.minecraft.options, this.minecraft.getLanguageManager()))));
        entries.add(new Entry("Accessibility", () -> motionmenu$open(new AccessibilityOptionsScreen(this, this.minecraft.options))));
        entries.add(new Entry("Exit", this::motionmenu$confirmQuit, true));

        int count = entries.size();
        int spacing = cfg.spacing;
        // The block spans from the first row's top to the last row's bottom: with 11 entries,
        // spacing 14 and ITEM_HEIGHT 12 it is 10*14+12 = 152.
        int blockHeight = (count - 1) * spacing + ITEM_HEIGHT;
        // Centres the block vertically before the configured offset: a height of 240 gives
        // (240-152)/2 = 44 as the first row's y.
        int top = (this.height - blockHeight) / 2 + cfg.menuOffsetY;
        for (int i = 0; i < count; i++) {
            Entry entry = entries.get(i);
            int hover = entry.danger() ? cfg.exitHoverColour.argb : cfg.hoverColour.argb;
            int idle = entry.danger() ? cfg.exitIdleColour.argb : cfg.idleColour.argb;
            // Each label is measured separately so every row is aligned by its own width, which
            // gives a shared right edge when aligned right.
            int width = this.font.width(Component.literal(entry.label()));
            int x = motionmenu$alignedX(cfg.menuAlign, width, cfg.sideMargin);
            this.addRenderableWidget(new MenuTextButton(this.font, x, top + i * spacing,
                    Component.literal(entry.label()), hover, idle, i, cfg.menuAlign, entry.action()));
        }
    }

    /** Screen width that makes {@code textWidth} land at the configured align. */
    private int motionmenu$fakeWidth(MenuConfig.Align align, int textWidth, int margin) {
        // Assuming the callee centres on half the width it is given, the result puts the left edge
        // where motionmenu$alignedX would. For RIGHT with width 427, margin 10 and width 256:
        // 2*417-256 = 578, and (578-256)/2 = 161 = 427-10-256.
        return switch (align) {
            case LEFT -> 2 * margin + textWidth;
            case CENTER -> this.width;
            case RIGHT -> 2 * (this.width - margin) - textWidth;
        };
    }

    /** Left edge of a {@code textWidth} run at the configured align. */
    private int motionmenu$alignedX(MenuConfig.Align align, int textWidth, int margin) {
        // CENTER rounds down through integer division; RIGHT goes below zero when the text is
        // wider than the width minus the margin.
        return switch (align) {
            case LEFT -> margin;
            case CENTER -> (this.width - textWidth) / 2;
            case RIGHT -> this.width - margin - textWidth;
        };
    }

    /**
     * Calls MenuIntro.begin each time the screen is added, ahead of the progress reads made while
     * rendering.
     */
    @Inject(method = "added", at = @At("TAIL"))
    private void motionmenu$startIntro(CallbackInfo ci) { MenuIntro.begin(); }

    private void motionmenu$addCorner() {
        // The gear sits 6 pixels in from the top-right corner, and its left edge is that anchor
        // minus GearButton.SIZE.
        int right = this.width - 6;
        int top = 6;
        this.addRenderableWidget(new GearButton(right - GearButton.SIZE, top, () -> motionmenu$open(new MenuStyleScreen(this))));
        if (MenuConfig.get().showProfile) {
            // Built at x 0 because its width is known only after construction; it is then placed 6
            // pixels left of the gear.
            ProfileWidget profile = new ProfileWidget(0, top, () -> motionmenu$open(new SkinScreen(this)));
            profile.setPosition(right - GearButton.SIZE - 6 - profile.getWidth(), top);
            this.addRenderableWidget(profile);
        }
    }

    /** Vanilla style: shift vanilla's own layout by the configured nudge,
     *  removing small icon-only buttons unless vanilla icons are kept.
     *  Re-snapshots rest positions for the vanilla animate mode. */
    private void motionmenu$restyleVanilla(MenuConfig cfg) {
        List<AbstractWidget> bottomRow = new ArrayList<>();
        // Iterates a copy because removeWidget changes the live children list during the loop.
        for (var child : List.copyOf(this.children())) {
            if (!(child instanceof AbstractWidget w)) continue;
            if (w instanceof GearButton || w instanceof ProfileWidget) continue;
            // The bottom row is decided here only, by the y before the nudge, and the snapshot
            // records it for motionmenu$dirFor, so exactly the unmoved widgets animate as bottom row.
            if (w.getY() > this.height - 30) { bottomRow.add(w); continue; } // bottom row stays in place
            // Small square widgets of at most 24 by 24 are treated as icon buttons and dropped
            // unless vanillaIcons is set.
            if (w.getWidth() <= 24 && w.getHeight() <= 24 && !cfg.vanillaIcons) {
                this.removeWidget(w);
                continue;
            }
            w.setPosition(w.getX() + cfg.vanillaOffsetX, w.getY() + cfg.vanillaOffsetY);
        }
        // Cleared first so a repeated init does not leave entries for widgets from an earlier
        // layout.
        motionmenu$resting.clear();
        // Walks the live list after removals, so only surviving widgets get a rest position, with
        // x and y taken after the nudge.
        for (var child : this.children()) {
            if (!(child instanceof AbstractWidget w)) continue;
            if (w instanceof GearButton || w instanceof ProfileWidget) continue;
            motionmenu$resting.put(w, new int[]{w.getX(), w.getY(), bottomRow.contains(w) ? 1 : 0});
        }
    }

    /** Vanilla style quits the game straight away — route it through our
     *  confirm dialog instead. */
    private void motionmenu$guardVanillaQuit() {
        // Compares resolved strings rather than components, so the match follows the current
        // language.
        Component quitLabel = Component.translatable("menu.quit");
        // Only the first button whose text matches is replaced; if none matches, nothing changes.
        for (var child : List.copyOf(this.children())) {
            if (!(child instanceof Button b)) continue;
            if (!b.getMessage().getString().equals(quitLabel.getString())) continue;
            int x = b.getX(), y = b.getY(), w = b.getWidth(), h = b.getHeight();
            this.removeWidget(b);
            // The replacement reuses the old bounds, so the layout is unchanged; only the click
            // action now goes through motionmenu$confirmQuit.
            this.addRenderableWidget(Button
                    .builder(quitLabel, btn -> motionmenu$confirmQuit())
                    .bounds(x, y, w, h).build());
            return;
        }
    }

    private void motionmenu$openFriends() {
        // The friends overlay opens only through the callback given to this call, with this screen
        // passed as the parent.
        OnlineOptionsScreen.confirmFriendsListEnabled(this.minecraft,
                () -> motionmenu$open(new FriendsOverlayScreen(this)), this);
    }

    private void motionmenu$openResourcePacks() {
        motionmenu$open(new PackSelectionScreen(
                this.minecraft.getResourcePackRepository(), this::motionmenu$applyPacks,
                this.minecraft.getResourcePackDirectory(), Component.translatable("resourcePack.title")));
    }

    private void motionmenu$applyPacks(PackRepository repo) {
        // Applies the chosen packs before reopening this screen, which then builds its menu again.
        this.minecraft.options.updateResourcePacks(repo);
        motionmenu$open(this);
    }

    private void motionmenu$confirmQuit() {
        // Shared by the custom Exit entry and the guarded vanilla quit button; declining returns
        // to this screen instead of closing the game.
        motionmenu$open(ConfirmDialog.danger(this, "Exit", "Are you sure you want to quit the game?", "Quit game",
                confirmed -> { if (confirmed) this.minecraft.stop(); else motionmenu$open(this); }));
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void motionmenu$render(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Vanilla style returns without cancelling, leaving drawing to vanilla plus the animation
        // injection and the two redirects.
        if (MenuConfig.get().uiStyle == MenuConfig.UiStyle.VANILLA) return;
        this.extractPanorama(g, partialTick);
        // Widgets are drawn after the panorama, and the wordmark and corner text after the
        // widgets, so those stay on top.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        motionmenu$wordmark(g);
        motionmenu$cornerText(g);
        // Cancelling at the head skips the whole vanilla body, so the logo and splash redirects
        // only ever run in vanilla style.
        ci.cancel();
    }

    // --- Vanilla style: animate vanilla widgets in ------------------------------

    /** Rest position of each surviving vanilla widget, by identity, then 1 for the bottom row. */
    @Unique
    private final Map<AbstractWidget, int[]> motionmenu$resting = new HashMap<>();

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void motionmenu$animateVanilla(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        MenuConfig cfg = MenuConfig.get();
        if (cfg.uiStyle != MenuConfig.UiStyle.VANILLA) return;
        // Every recorded widget shares one progress value, so they all move in step.
        float intro = MenuIntro.progress(0, cfg.vanillaIntro);
        for (Map.Entry<AbstractWidget, int[]> e : motionmenu$resting.entrySet()) {
            var w = e.getKey();
            int[] rest = e.getValue();
            // Bottom-row widgets use the left/right corner directions,
            // everything else uses the buttons direction.
            MenuConfig.Dir from = motionmenu$dirFor(rest[2] == 1, rest[0], cfg);
            // Each frame sets the position from the stored rest values rather than moving from the
            // current position, so offsets never pile up between frames.
            w.setPosition(rest[0] + Math.round(MenuIntro.offsetX(from, intro)),
                    rest[1] + Math.round(MenuIntro.offsetY(from, intro)));
        }
    }

    @Unique
    private MenuConfig.Dir motionmenu$dirFor(boolean bottom, int x, MenuConfig cfg) {
        if (bottom) { // bottom row
            // The split uses the rest x against half the width: with width 400, x 10 is left and x
            // 250 is right.
            return x < this.width / 2 ? cfg.vanillaBottomLeftFrom : cfg.vanillaBottomRightFrom;
        }
        return cfg.vanillaButtonsFrom;
    }

    @Redirect(method = "extractRenderState",
            at = @At(value = "INVOKE", target =
                "Lnet/minecraft/client/gui/components/LogoRenderer;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IF)V"))
    private void motionmenu$vanillaTitle(LogoRenderer logo,
                                         GuiGraphicsExtractor g, int screenWidth, float partialTick) {
        // Replaces vanilla's single logo call; TEXT draws the wordmark instead, and any other
        // value draws no title.
        MenuConfig cfg = MenuConfig.get();
        switch (cfg.vanillaTitle) {
            case LOGO -> {
                float intro = MenuIntro.progress(0, cfg.vanillaIntro);
                g.pose().pushMatrix();
                g.pose().translate(MenuIntro.offsetX(cfg.vanillaTitleFrom, intro), MenuIntro.offsetY(cfg.vanillaTitleFrom, intro));
                // 256 is passed as the logo's width so motionmenu$fakeWidth turns the align into a
                // width the renderer can use; the pose translation adds the intro slide.
                logo.extractRenderState(g,
                        motionmenu$fakeWidth(cfg.vanillaTitleAlign, 256, cfg.sideMargin),
                        partialTick, cfg.vanillaTitleY);
                g.pose().popMatrix();
            }
            case TEXT -> motionmenu$wordmark(g, cfg.vanillaTitleAlign, cfg.vanillaTitleY);
            default -> {}
        }
    }

    @Redirect(method = "extractRenderState",
            at = @At(value = "INVOKE", target =
                "Lnet/minecraft/client/gui/components/SplashRenderer;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;ILnet/minecraft/client/gui/Font;F)V"))
    private void motionmenu$vanillaSplash(SplashRenderer splash,
                                          GuiGraphicsExtractor g, int screenWidth,
                                          Font font, float partialTick) {
        // When vanillaSplash is off the call is simply dropped, so no splash text appears.
        if (MenuConfig.get().vanillaSplash) splash.extractRenderState(g, screenWidth, font, partialTick);
    }

    // --- Wordmark ---------------------------------------------------------------

    private void motionmenu$wordmark(GuiGraphicsExtractor g) {
        MenuConfig cfg = MenuConfig.get();
        // The custom style uses titleAlign and titleOffsetY; the vanilla TEXT title passes its own
        // align and y.
        motionmenu$wordmark(g, cfg.titleAlign, cfg.titleOffsetY);
    }

    private void motionmenu$wordmark(GuiGraphicsExtractor g, MenuConfig.Align align, int top) {
        MenuConfig cfg = MenuConfig.get();
        boolean vanilla = cfg.uiStyle == MenuConfig.UiStyle.VANILLA;
        // Intro length and direction come from the vanilla or custom settings depending on the
        // style.
        float intro = MenuIntro.progress(0, vanilla ? cfg.vanillaIntro : cfg.introAnimation);
        MenuConfig.Dir from = vanilla ? cfg.vanillaTitleFrom : cfg.titleFrom;
        int scale = cfg.titleScale;
        Component label = Component.literal(cfg.titleText)
                .withStyle(style -> style.withFont(new FontDescription
                        .Resource(Identifier.withDefaultNamespace(cfg.titleFont.path))));
        // The measured width is multiplied by the scale, so alignment uses the drawn size: 60
        // pixels at scale 3 is 180, centred at (427-180)/2 = 123 on a 427-wide screen.
        int textWidth = this.font.width(label) * scale;
        int x = motionmenu$alignedX(align, textWidth, cfg.sideMargin);
        g.pose().pushMatrix();
        // Translating before scaling keeps x, top and the slide offset in screen pixels, while the
        // text is drawn at 0,0 in scaled space.
        g.pose().translate(x + MenuIntro.offsetX(from, intro), top + MenuIntro.offsetY(from, intro));
        g.pose().scale(scale, scale);
        g.text(this.font, label, 0, 0, MenuIntro.fade(cfg.titleColour.argb, intro), cfg.titleShadow);
        g.pose().popMatrix();
    }

    // --- Bottom corner text -----------------------------------------------------

    /** Vanilla-style bottom corner: version line above, copyright at the bottom. */
    private void motionmenu$cornerText(GuiGraphicsExtractor g) {
        if (!MenuConfig.get().cornerText) return;
        Component version = Component.literal("Minecraft " + this.minecraft.getLaunchedVersion());
        Component copyright = Component.literal("© Mojang Studios. All rights reserved");
        motionmenu$cornerLine(g, version, this.height - 2 * LINE);
        motionmenu$cornerLine(g, copyright, this.height - LINE);
    }

    private void motionmenu$cornerLine(GuiGraphicsExtractor g, Component text, int plateTop) {
        MenuConfig cfg = MenuConfig.get();
        // Uses the one-argument progress form with introStaggerMs times four, not the (0, setting)
        // form used elsewhere.
        float intro = MenuIntro.progress(cfg.introStaggerMs * 4);
        int shiftX = Math.round(MenuIntro.offsetX(cfg.cornerFrom, intro));
        int shiftY = Math.round(MenuIntro.offsetY(cfg.cornerFrom, intro));
        int textWidth = this.font.width(text);
        // Right-aligns the text PLATE_PAD from the edge, then adds the slide shift, so a shift of
        // 30 moves it 30 pixels right.
        int textX = this.width - PLATE_PAD - textWidth + shiftX;
        int top = plateTop + shiftY;
        if (cfg.cornerPlate) {
            // The plate runs to the right screen edge, and past it while the
            // text slides in from the right.
            g.fill(textX - PLATE_PAD, top, this.width + Math.max(0, shiftX),
                    top + LINE, MenuIntro.fade(PLATE_COLOUR, intro));
        }
        // Drawn one pixel below the plate top, with a shadow, and faded by the same intro value as
        // the plate.
        g.text(this.font, text, textX, top + 1, MenuIntro.fade(WHITE, intro), true);
    }
}
