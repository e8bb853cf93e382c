/*
 * Shows a style editor as a side panel over the parent screen and redraws the parent behind it
 * every frame, so each setting change appears live on the menu underneath. init works out the
 * panel geometry from the expanded flag, builds the tab row, fills the selected tab's controls
 * into a two-column cursor (rowIndex), and adds a fixed footer. Every control writes straight into
 * the shared MenuConfig and then calls apply, which makes the parent lay itself out again. The
 * Background tab also records grid geometry that drawGrid and clickGrid reuse, so drawing and
 * hit-testing agree. The config is saved on close, on removal, on export and when a background is
 * picked.
 */
package bunny.motionmenu;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The editor. A panel over the real parent screen, which keeps rendering behind it, so every
 * change shows up on the actual menu as it is made. Half the screen wide unless expanded.
 */
public class MenuStyleScreen extends Screen {

    /**
     * Inner padding between the panel border and its contents, also used as a spacer when the
     * grid's free height is computed.
     */
    private static final int EDGE = 8;
    /** Gap left around the panel when it is expanded rather than filling half the screen. */
    private static final int EXPANDED_MARGIN = 40;
    /** Height of a text tab. */
    private static final int TAB_HEIGHT = 16;
    /** Widget row height; widgets are laid out in two columns. */
    private static final int ROW = 20;
    /**
     * Vertical gap between control rows, and horizontal gap between the footer buttons.
     */
    private static final int GAP = 4;
    /**
     * Horizontal gap between the two columns; a third of it (integer division, 6 / 3 = 2)
     * separates the tabs.
     */
    private static final int COL_GAP = 6;
    /** Hover time before a tooltip shows. */
    private static final Duration TIP_DELAY = Duration.ofMillis(500);

    /**
     * The background grid. Fixed four across so it reads like one image library rather than
     * reflowing as backgrounds are added.
     */
    private static final int GRID_COLS = 4;
    /**
     * Upper bound on grid rows; fewer are used when the panel is too short to hold four.
     */
    private static final int GRID_ROWS = 4;
    /**
     * Gap between grid tiles, both across and down.
     */
    private static final int GRID_GAP = 4;

    /**
     * ARGB fill of the panel body; the alpha byte below full lets the parent show through.
     */
    private static final int PANEL = 0xD8101014;
    private static final int PANEL_STROKE = 0x40FFFFFF;

    /**
     * ARGB tint behind the selected tab, with a solid underline colour below it.
     */
    private static final int TAB_SELECTED = 0x5955DDFF;
    private static final int TAB_UNDERLINE = 0xFF55DDFF;

    /**
     * The screen drawn behind this one, resized by apply, and the one returned to by onClose.
     */
    private final Screen parent;
    /**
     * The single config object that every control writes into directly; the other screens opened
     * from here see the same values.
     */
    private final MenuConfig config = MenuConfig.get();

    /**
     * Selected tab; it survives rebuildWidgets because init reads it rather than resetting it.
     */
    private Tab tab = Tab.GENERAL;

    /**
     * Panel bounds in screen pixels, set by init and used for drawing and for the click-outside
     * test.
     */
    private int panelX, panelRight, panelTop, panelBottom;
    /**
     * One-line feedback from reset, export and import, drawn at the top right while non-empty.
     */
    private Component status = Component.empty();

    /** Geometry the selected tab is drawn at, recorded by init. */
    private int selectedTabX, selectedTabWidth, selectedTabY;

    /**
     * Column geometry shared by the row helpers and the grid, which spans both columns.
     */
    private int colLeftX, colRightX, colWidth;
    /**
     * Layout cursor: rowTop is where the first control row starts, and rowIndex counts half-rows
     * filled so far, even meaning left column and odd meaning right.
     */
    private int rowTop, rowIndex;

    /** The background grid's own geometry, recorded when its tab is built. */
    private List<String> gridNames = List.of();
    /**
     * Set by background() and read by drawGrid and clickGrid; perPage is the number of background
     * tiles, one fewer than the grid's slots.
     */
    private int gridTop, gridTileW, gridTileH, gridRows, perPage, page;

    /**
     * VANILLA is handled by init's switch but is not listed by tabs(), so it is never offered as a
     * button.
     */
    private enum Tab {
        GENERAL("General"), LAYOUT("Layout"), COLOURS("Colours"), INTRO("Intro"), VANILLA("Vanilla"), BACKGROUND("Background");

        final String label;
        Tab(String label) { this.label = label; }
    }

    /** The tabs shown along the top of the panel. */
    private List<Tab> tabs() {
        // Order here is the left-to-right order of the tab buttons, and its size decides each
        // tab's width.
        return List.of(Tab.GENERAL, Tab.LAYOUT, Tab.INTRO, Tab.COLOURS, Tab.BACKGROUND);
    }

    public MenuStyleScreen(Screen parent) {
        super(Component.literal("Menu Style"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        List<Tab> avail = tabs();
        // Falls back to General if the remembered tab is not among the offered ones, so the switch
        // below always builds an offered tab.
        if (!avail.contains(tab)) tab = Tab.GENERAL;
        // Expanded, the panel is inset by EXPANDED_MARGIN at the sides and ROW at the top and
        // bottom; otherwise it covers the right half from top to bottom.
        panelX = config.styleExpanded ? EXPANDED_MARGIN : width / 2;
        panelRight = config.styleExpanded ? width - EXPANDED_MARGIN : width;
        panelTop = config.styleExpanded ? ROW : 0;
        panelBottom = config.styleExpanded ? height - ROW : height;
        int x = panelX + EDGE;
        int w = panelRight - panelX - EDGE * 2;

        // Two equal columns with COL_GAP between; for example a 400-wide screen not expanded gives
        // w = 400 - 200 - 16 = 184 and colWidth = (184 - 6) / 2 = 89.
        colWidth = (w - COL_GAP) / 2;
        colLeftX = x;
        colRightX = x + colWidth + COL_GAP;

        // Text tabs, no icons: each tab is an equal cell of the row width
        int tabW = (w - COL_GAP / 3 * (avail.size() - 1)) / avail.size();
        int tabY = panelTop + EDGE + 12;
        for (int i = 0; i < avail.size(); i++) {
            Tab t = avail.get(i);
            int tx = x + i * (tabW + COL_GAP / 3);
            addRenderableWidget(Button.builder(Component.literal(t.label), b -> {
                // Picking the tab already shown does nothing; any other tab rebuilds every widget
                // so the new tab's controls replace the old ones.
                if (t != tab) { tab = t; rebuildWidgets(); }
            }).bounds(tx, tabY, tabW, TAB_HEIGHT).build());
            if (t == tab) {
                // Recorded so the render pass can draw the highlight and underline over the
                // selected tab's button.
                selectedTabX = tx; selectedTabWidth = tabW; selectedTabY = tabY;
            }
        }

        // The toggle flips and saves the expanded flag, then rebuilds, which runs init again with
        // the new panel bounds.
        addRenderableWidget(tipped(Button.builder(Component.literal(config.styleExpanded ? "><" : "<>"), b -> {
            config.styleExpanded = !config.styleExpanded;
            config.save();
            rebuildWidgets();
        }).tooltip(tip(config.styleExpanded ? "Shrink back to half the screen, so the menu shows again"
                                            : "Expand the panel. The live preview goes away while it is open."))
                .bounds(panelRight - EDGE - 18, panelTop + EDGE - 5, 18, 14).build()));

        // Controls start half a row below the tabs; rowIndex restarts at zero on every rebuild so
        // layout never carries over from an earlier pass.
        rowTop = tabY + TAB_HEIGHT + ROW / 2;
        rowIndex = 0;
        switch (tab) {
            case GENERAL -> general();
            // Layout and Intro show different controls for the custom and the vanilla UI style,
            // which is why changing UI style rebuilds the widgets.
            case LAYOUT -> { if (config.uiStyle == MenuConfig.UiStyle.CUSTOM) layout(); else vanillaLayout(); }
            case COLOURS -> colours();
            case INTRO -> { if (config.uiStyle == MenuConfig.UiStyle.CUSTOM) intro(); else vanillaIntro(); }
            case VANILLA -> vanillaLayout();
            case BACKGROUND -> background();
        }

        // Parked at the bottom: four buttons across, with Done spanning the row above them
        int footerY = panelBottom - EDGE - ROW;
        // Each quarter is (w - 12) / 4, and Credits takes w - (quarter + GAP) * 3 so it soaks up
        // the rounding; with w = 185 the quarters are 43 and Credits is 44.
        int quarter = (w - GAP * 3) / 4;
        addRenderableWidget(tipped(Button.builder(Component.literal("Export"), b -> exportConfig())
                .tooltip(tip("Save every setting here to a .json file you can keep or share. The background itself is not included - just the look."))
                .bounds(x, footerY, quarter, ROW).build()));
        addRenderableWidget(tipped(Button.builder(Component.literal("Import"), b -> importConfig())
                .tooltip(tip("Load a .json exported from here. It replaces every setting, so export your own first if you want it back."))
                .bounds(x + quarter + GAP, footerY, quarter, ROW).build()));
        addRenderableWidget(tipped(Button.builder(Component.literal("Reset"), b -> reset())
                .tooltip(tip("Put every setting back to its default. It asks first whether the background should go back to the built-in one too."))
                .bounds(x + (quarter + GAP) * 2, footerY, quarter, ROW).build()));
        addRenderableWidget(tipped(Button.builder(Component.literal("Credits"), b ->
                minecraft.gui.setScreen(new CreditsScreen(this)))
                .tooltip(tip("Who made this"))
                .bounds(x + (quarter + GAP) * 3, footerY, w - (quarter + GAP) * 3, ROW).build()));
        // Done goes through onClose, so it saves and returns to the parent like a click outside
        // the panel does.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(x, footerY - ROW - GAP, w, ROW).build());
    }

    // --- Tooltips ---------------------------------------------------------------------------

    private static Tooltip tip(String text) {
        // Builds a plain literal tooltip; tipped then gives the button its hover delay.
        return Tooltip.create(Component.literal(text));
    }

    /**
     * Applies the shared hover delay so tooltips do not appear the moment the pointer crosses a
     * button.
     */
    private Button tipped(Button button) {
        button.setTooltipDelay(TIP_DELAY);
        return button;
    }

    // --- Row placement: two columns, widgets fill left then right ------------------------------

    private int rowX() { return rowIndex % 2 == 0 ? colLeftX : colRightX; }
    /**
     * Two controls share each row, so row number is rowIndex / 2; the third control (index 2)
     * lands at rowTop + ROW + GAP in the left column.
     */
    private int rowY() { return rowTop + (rowIndex / 2) * (ROW + GAP); }
    /**
     * Each factory reads rowX and rowY when it builds the widget, so the widget must be built
     * before add moves the cursor on.
     */
    private void add(AbstractWidget widget) { addRenderableWidget(widget); rowIndex += 1; }
    /** For text fields and anything else that wants to span both columns. */
    private void addWide(AbstractWidget widget) { addRenderableWidget(widget); rowIndex += 2; }
    /** Width spanning both columns. */
    private int fullWidth() { return colRightX + colWidth - colLeftX; }

    // --- Tabs -------------------------------------------------------------------------------

    private void general() {
        // Besides applying, a UI style change rebuilds the widgets, because the Layout and Intro
        // tabs choose their controls from it.
        add(cycle("UI style", MenuConfig.UiStyle.values(), config.uiStyle, v -> { config.uiStyle = v; apply(); rebuildWidgets(); }));

        add(onOff("Flat buttons", config.flatButtons, v -> config.flatButtons = v));
        add(onOff("Profile chip", config.showProfile, v -> config.showProfile = v));

        add(onOff("Spinning gear", config.gearSpin, v -> config.gearSpin = v));
        add(slider("Gear spin (ms)", 1000, 20000, config.gearSpinMs, v -> config.gearSpinMs = v));

        add(onOff("In-game menus", config.inGameBackground, v -> config.inGameBackground = v));
        add(onOff("Pause screen", config.pauseBackground, v -> config.pauseBackground = v));
        add(slider("In-game opacity", 10, 100, config.inGameOpacity, v -> config.inGameOpacity = v));
    }

    private void layout() {
        // The title box spans both columns, so it is placed at colLeftX and assumes the cursor is
        // at the start of a row.
        EditBox title = new EditBox(font, colLeftX, rowY(), fullWidth(), ROW, Component.literal("Title text"));
        title.setValue(config.titleText);
        title.setHint(Component.literal("Title text"));
        // An empty box stores "Minecraft" in the config while the box itself keeps showing empty,
        // so clearing it never leaves a blank title.
        title.setResponder(v -> { config.titleText = v.isEmpty() ? "Minecraft" : v; apply(); });
        addWide(title);

        add(cycle("Menu align", MenuConfig.Align.values(), config.menuAlign, v -> config.menuAlign = v));
        add(cycle("Title align", MenuConfig.Align.values(), config.titleAlign, v -> config.titleAlign = v));
        add(slider("Side margin", 0, 200, config.sideMargin, v -> config.sideMargin = v));

        add(slider("Menu Y", -140, 140, config.menuOffsetY, v -> config.menuOffsetY = v));
        add(slider("Title Y", 0, 140, config.titleOffsetY, v -> config.titleOffsetY = v));

        add(slider("Spacing", 10, 44, config.spacing, v -> config.spacing = v));
        add(slider("Title size", 2, 8, config.titleScale, v -> config.titleScale = v));
        add(slider("Hover slide", 0, 24, config.hoverSlide, v -> config.hoverSlide = v));

        add(cycle("Title font", MenuConfig.TitleFont.values(), config.titleFont, v -> config.titleFont = v));
        add(onOff("Title shadow", config.titleShadow, v -> config.titleShadow = v));

        add(onOff("Corner text", config.cornerText, v -> config.cornerText = v));
        add(onOff("Corner plate", config.cornerPlate, v -> config.cornerPlate = v));
    }

    private void colours() {
        add(colour("Idle", config.idleColour, v -> config.idleColour = v));
        add(colour("Hover", config.hoverColour, v -> config.hoverColour = v));
        add(colour("Exit idle", config.exitIdleColour, v -> config.exitIdleColour = v));
        add(colour("Exit hover", config.exitHoverColour, v -> config.exitHoverColour = v));
        add(colour("Title", config.titleColour, v -> config.titleColour = v));

        add(colour("Button idle", config.buttonIdle, v -> config.buttonIdle = v));
        add(colour("Button hover", config.buttonHover, v -> config.buttonHover = v));
        add(colour("Button blocked", config.buttonDisabled, v -> config.buttonDisabled = v));
        add(colour("Exit button", config.exitButton, v -> config.exitButton = v));
        add(colour("Slider fill", config.sliderFill, v -> config.sliderFill = v));
    }

    private void intro() {
        // Every intro control restarts the intro so the new setting can be seen at once; the
        // toggle restarts it only when switched on.
        add(onOff("Intro animation", config.introAnimation, v -> { config.introAnimation = v; if (v) MenuIntro.begin(); }));
        add(slider("Speed (ms)", 100, 1200, config.introDurationMs, v -> { config.introDurationMs = v; MenuIntro.begin(); }));
        add(cycle("Menu from", MenuConfig.Dir.values(), config.menuFrom, v -> { config.menuFrom = v; MenuIntro.begin(); }));
        add(cycle("Title from", MenuConfig.Dir.values(), config.titleFrom, v -> { config.titleFrom = v; MenuIntro.begin(); }));
        add(cycle("Corner from", MenuConfig.Dir.values(), config.cornerFrom, v -> { config.cornerFrom = v; MenuIntro.begin(); }));
        add(slider("Stagger (ms)", 0, 150, config.introStaggerMs, v -> { config.introStaggerMs = v; MenuIntro.begin(); }));
        add(slider("Distance", 0, 240, config.introDistance, v -> { config.introDistance = v; MenuIntro.begin(); }));
    }

    private void vanillaLayout() {
        // Title text only applies to the TEXT mode, labelled as such so it does not read as broken
        // on every other option
        EditBox title = new EditBox(font, colLeftX, rowY(), fullWidth(), ROW, Component.literal("Title text"));
        title.setValue(config.titleText);
        title.setHint(Component.literal("Title text (TEXT mode)"));
        title.setResponder(v -> { config.titleText = v.isEmpty() ? "Minecraft" : v; apply(); });
        addWide(title);

        // This tab keeps its own title alignment and Y fields, but shares title size, font, shadow
        // and text with the custom layout.
        add(cycle("Title", MenuConfig.TitleMode.values(), config.vanillaTitle, v -> config.vanillaTitle = v));
        add(cycle("Title align", MenuConfig.Align.values(), config.vanillaTitleAlign, v -> config.vanillaTitleAlign = v));
        add(slider("Title Y", 0, 160, config.vanillaTitleY, v -> config.vanillaTitleY = v));
        add(slider("Title size", 2, 8, config.titleScale, v -> config.titleScale = v));
        add(cycle("Title font", MenuConfig.TitleFont.values(), config.titleFont, v -> config.titleFont = v));
        add(onOff("Title shadow", config.titleShadow, v -> config.titleShadow = v));

        add(slider("Buttons X", -200, 200, config.vanillaOffsetX, v -> config.vanillaOffsetX = v));
        add(slider("Buttons Y", -140, 140, config.vanillaOffsetY, v -> config.vanillaOffsetY = v));

        add(onOff("Splash text", config.vanillaSplash, v -> config.vanillaSplash = v));
        add(onOff("Corner icons", config.vanillaIcons, v -> config.vanillaIcons = v));
    }

    /**
     * The vanilla style has the same pieces the custom one does, each of which comes in off its own
     * edge, so they get the same treatment
     */
    private void vanillaIntro() {
        // The vanilla intro has its own on/off flag and edge directions, but shares speed,
        // distance and the corner direction with the custom intro.
        add(onOff("Intro animation", config.vanillaIntro, v -> { config.vanillaIntro = v; if (v) MenuIntro.begin(); }));
        add(slider("Speed (ms)", 100, 1200, config.introDurationMs, v -> { config.introDurationMs = v; MenuIntro.begin(); }));
        add(cycle("Title from", MenuConfig.Dir.values(), config.vanillaTitleFrom, v -> { config.vanillaTitleFrom = v; MenuIntro.begin(); }));
        add(cycle("Buttons from", MenuConfig.Dir.values(), config.vanillaButtonsFrom, v -> { config.vanillaButtonsFrom = v; MenuIntro.begin(); }));
        add(cycle("Bottom left from", MenuConfig.Dir.values(), config.vanillaBottomLeftFrom, v -> { config.vanillaBottomLeftFrom = v; MenuIntro.begin(); }));
        add(cycle("Bottom right from", MenuConfig.Dir.values(), config.vanillaBottomRightFrom, v -> { config.vanillaBottomRightFrom = v; MenuIntro.begin(); }));
        add(cycle("Corner chips from", MenuConfig.Dir.values(), config.cornerFrom, v -> { config.cornerFrom = v; MenuIntro.begin(); }));
        add(slider("Distance", 0, 240, config.introDistance, v -> { config.introDistance = v; MenuIntro.begin(); }));
    }

    /** Background sliders, a grid of thumbnails to pick from, and a button to import more. */
    private void background() {
        add(slider("Animation FPS", 5, 60, config.animationFps, v -> config.animationFps = v));

        add(slider("Dim", 0, 90, config.backgroundDim, v -> config.backgroundDim = v));

        // Blur is also written into the game's own menu blur option, so the parent's background
        // blur follows the slider.
        add(slider("Blur", 0, 10, config.backgroundBlur, v -> {
            config.backgroundBlur = v;
            minecraft.options.menuBackgroundBlurriness().set(v);
            apply();
        }));

        // The grid takes what is left, so the import button below it is anchored to the bottom
        // rather than where this tab happened to have got to
        if (rowIndex % 2 != 0) rowIndex += 1;
        gridTop = rowY() + COL_GAP;

        // However many rows will fit, capped at four. Four across is fixed rather than flowing
        gridNames = BackgroundLibrary.names();
        // Four tiles across the full width, each 16:9; with fullWidth 184 a tile is (184 - 12) / 4
        // = 43 by 43 * 9 / 16 = 24.
        gridTileW = (fullWidth() - GRID_GAP * (GRID_COLS - 1)) / GRID_COLS;
        gridTileH = gridTileW * 9 / 16;
        int importH = ROW + GAP;
        // Free height below gridTop after setting aside the import button row, the footer's two
        // rows and padding at both ends.
        int availGrid = panelBottom - EDGE - importH - (ROW + GAP) * 2 - EDGE - gridTop;
        // Rows that fit, clamped to 1..GRID_ROWS; for example 100 free pixels and 24-high tiles
        // give (100 + 4) / 28 = 3 rows and so 11 background tiles per page.
        gridRows = Math.max(1, Math.min(GRID_ROWS, (availGrid + GRID_GAP) / (gridTileH + GRID_GAP)));
        perPage = GRID_COLS * gridRows - 1;

        // Placed from the panel bottom rather than the cursor, so it sits one GAP above the Done
        // button however many grid rows were chosen.
        int importY = panelBottom - EDGE - ROW * 3 - EDGE;
        addWide(Button.builder(Component.literal("Import video / GIF..."), b -> minecraft.gui.setScreen(new BackgroundScreen(this)))
                .bounds(colLeftX, importY, fullWidth(), ROW).build());
    }

    private void drawGrid(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Only the Background tab has a grid, and with no backgrounds nothing is drawn, not even
        // the View all tile.
        if (tab != Tab.BACKGROUND || gridNames.isEmpty()) return;

        // The last slot is always the "view all" tile, so a background sitting beyond the cap is
        // still reachable
        int moreSlot = GRID_COLS * gridRows - 1;
        // Position of the last slot in the grid; with three rows it is slot 11, column 3 of row 2.
        int mx = colLeftX + (moreSlot % GRID_COLS) * (gridTileW + GRID_GAP);
        int my = gridTop + (moreSlot / GRID_COLS) * (gridTileH + GRID_GAP);
        boolean moreHovered = mouseX >= mx && mouseX < mx + gridTileW && mouseY >= my && mouseY < my + gridTileH;
        FlatStyle.panel(gfx, mx, my, mx + gridTileW, my + gridTileH, true, moreHovered, false);
        gfx.centeredText(font, Component.literal("View all"), mx + gridTileW / 2, my + gridTileH / 2 - 8, 0xFFFFFFFF);
        gfx.centeredText(font, Component.literal(gridNames.size() + " total"), mx + gridTileW / 2, my + gridTileH / 2 + 2, 0xFF9A9A9A);

        // Bounded by both the page size and the list, so a short list leaves empty slots before
        // View all.
        for (int i = 0; i < perPage && i < gridNames.size(); i++) {
            String name = gridNames.get(i);
            int x = colLeftX + (i % GRID_COLS) * (gridTileW + GRID_GAP);
            int y = gridTop + (i / GRID_COLS) * (gridTileH + GRID_GAP);
            boolean hovered = mouseX >= x && mouseX < x + gridTileW && mouseY >= y && mouseY < y + gridTileH;
            boolean selected = name.equals(config.background);

            // Raised onto a dark plate rather than drawn loose
            gfx.fill(x, y, x + gridTileW, y + gridTileH, 0x99000000);
            // A missing thumbnail leaves just the dark plate, so the tile stays visible and
            // clickable.
            Identifier thumb = BackgroundThumbs.of(name);
            if (thumb != null) {
                // Draws the whole thumbnail texture scaled to the tile, treating the tile size as
                // the texture size.
                gfx.blit(RenderPipelines.GUI_TEXTURED, thumb, x, y, 0f, 0f, gridTileW, gridTileH, gridTileW, gridTileH, gridTileW, gridTileH);
            }

            // Selected gets a thick blue ring, hover a thin white one
            if (selected || hovered) {
                int edge = selected ? 0xFF55DDFF : 0x99FFFFFF;
                // Ring thickness in pixels, drawn as four edge strips inside the tile bounds so
                // the ring never covers a neighbour.
                int t = selected ? 2 : 1;
                gfx.fill(x, y, x + gridTileW, y + t, edge);
                gfx.fill(x, y + gridTileH - t, x + gridTileW, y + gridTileH, edge);
                gfx.fill(x, y, x + t, y + gridTileH, edge);
                gfx.fill(x + gridTileW - t, y, x + gridTileW, y + gridTileH, edge);
            }

            // On hover the name takes over the bottom of the tile rather than appearing beneath it
            if (hovered) {
                // Label strip is the bottom 10 pixels of the tile.
                int lh = gridTileH - 10;
                gfx.fill(x, y + lh, x + gridTileW, y + gridTileH, 0xB0000000);
                int tw = font.width(name);
                // Leaves 2 pixels of padding on each side for the name.
                int slack = gridTileW - 4;
                int tx;
                if (tw <= slack) {
                    tx = x + (gridTileW - tw) / 2;
                } else {
                    // Too long even for the full tile - scroll it rather than clip or shrink it
                    int over = tw - slack;
                    // Triangle wave over a 4-second cycle: p rises 0 to 1 and wave goes 0 to 1 and
                    // back, so the text scrolls left and then right.
                    float p = (System.currentTimeMillis() % 4000L) / 4000f;
                    float wave = p < 0.5f ? p * 2f : (1f - p) * 2f;
                    // For a 60-wide name on a 43-wide tile, over = 21, and at 1 second into the
                    // cycle wave = 0.5, so the text is shifted 11 pixels left.
                    tx = x + 2 - Math.round(over * wave);
                }
                // Scissored so a scrolling name cannot spill onto the neighbour
                gfx.enableScissor(x, y + lh, x + gridTileW, y + gridTileH);
                gfx.text(font, Component.literal(name), tx, y + lh + 1, 0xFFFFFFFF, true);
                gfx.disableScissor();
            }
        }
    }

    /**
     * Uses the same slot arithmetic and geometry as drawGrid, so clicks hit exactly where tiles
     * are drawn.
     */
    private boolean clickGrid(double mouseX, double mouseY) {
        // Returns false off the Background tab or with no backgrounds, letting mouseClicked go on
        // to the outside-panel test.
        if (tab != Tab.BACKGROUND || gridNames.isEmpty()) return false;

        // "View all" opens the full background screen
        int moreSlot = GRID_COLS * gridRows - 1;
        int mx = colLeftX + (moreSlot % GRID_COLS) * (gridTileW + GRID_GAP);
        int my = gridTop + (moreSlot / GRID_COLS) * (gridTileH + GRID_GAP);
        if (mouseX >= mx && mouseX < mx + gridTileW && mouseY >= my && mouseY < my + gridTileH) {
            minecraft.gui.setScreen(new BackgroundScreen(this));
            return true;
        }

        for (int i = 0; i < perPage && i < gridNames.size(); i++) {
            int x = colLeftX + (i % GRID_COLS) * (gridTileW + GRID_GAP);
            int y = gridTop + (i / GRID_COLS) * (gridTileH + GRID_GAP);
            if (mouseX >= x && mouseX < x + gridTileW && mouseY >= y && mouseY < y + gridTileH) {
                // Picking a tile saves at once and reloads the animation, so the parent switches
                // background straight away.
                config.background = gridNames.get(i);
                config.save();
                MenuAnimation.reload();
                return true;
            }
        }
        // A click in the grid area that misses every tile, such as in a gap, falls through to the
        // caller.
        return false;
    }

    // --- Factories --------------------------------------------------------------------------

    private IntSlider slider(String label, int min, int max, int value, IntConsumer set) {
        // Sliders take one column at the cursor position; max must be greater than min, since
        // IntSlider divides by the range.
        return new IntSlider(rowX(), rowY(), colWidth, label, min, max, value, set);
    }

    private <T extends Enum<T>> CycleButton<T> cycle(String label, T[] values, T value, Consumer<T> set) {
        // Each enum constant is shown by its name, and every change stores the value and then
        // reflows the parent.
        return CycleButton.<T>builder(v -> Component.literal(v.name()), value)
                .withValues(values)
                .create(rowX(), rowY(), colWidth, ROW, Component.literal(label), (b, v) -> {
                    set.accept(v);
                    apply();
                });
    }

    private CycleButton<Boolean> onOff(String label, boolean value, Consumer<Boolean> set) {
        // Booleans use the game's on/off cycle button, with the same store-then-apply callback as
        // the enum cycles.
        return CycleButton.onOffBuilder(value)
                .create(rowX(), rowY(), colWidth, ROW, Component.literal(label), (b, v) -> {
                    set.accept(v);
                    apply();
                });
    }

    private CycleButton<MenuConfig.Palette> colour(String label, MenuConfig.Palette value, Consumer<MenuConfig.Palette> set) {
        // Each palette name is tinted with its own colour; the alpha byte is masked off so only
        // the RGB part is passed to withColor.
        return CycleButton.<MenuConfig.Palette>builder(p -> Component.literal(p.name()).withColor(p.argb & 0xFFFFFF), value)
                .withValues(MenuConfig.Palette.values())
                .create(rowX(), rowY(), colWidth, ROW, Component.literal(label), (b, v) -> {
                    set.accept(v);
                    apply();
                });
    }

    private void apply() {
        // Resizing the parent to its current size makes it lay itself out again from the changed
        // config, which is how every edit reaches the live menu.
        parent.resize(width, height);
    }

    // --- Portable config --------------------------------------------------------------------

    /** Reset asks first whether the background should go back to the built-in one as well. */
    private void reset() {
        minecraft.gui.setScreen(new ConfirmDialog(this,
                Component.literal("Reset all"),
                Component.literal("Every setting goes back to its default. Should the background go back "
                        + "to the built-in one too?"),
                Component.literal("Yes, reset everything"),
                Component.literal("No, keep my background"),
                true,
                alsoBackground -> {
                    // The dialog's boolean says whether the background goes back to the built-in
                    // one too; the animation is reloaded only in that case.
                    config.resetToDefaults(alsoBackground);
                    config.save();
                    if (alsoBackground) MenuAnimation.reload();
                    apply();
                    MenuIntro.begin();
                    // Returns to this screen after the dialog; status is set afterwards so the
                    // message shows on the rebuilt editor.
                    minecraft.gui.setScreen(this);
                    status = Component.literal(alsoBackground ? "Reset everything" : "Reset settings, kept the background");
                }));
    }

    private void exportConfig() {
        // The filter pattern is allocated on the LWJGL memory stack and freed when the try block
        // ends; flip readies the one-entry buffer for the native call.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.json"));
            filters.flip();
            String path = TinyFileDialogs.tinyfd_saveFileDialog("Save menu style", "menu-style.json", filters, "JSON");
            // A null path means the dialog was cancelled, so nothing is written and the status is
            // left as it was.
            if (path == null) return;

            // Saves first, so the exported file and the stored config hold the same settings.
            config.save();
            config.exportTo(Path.of(path));
            status = Component.literal("Exported");
        } catch (Exception e) {
            // Any failure, from the dialog or the write, is shown in the status line instead of
            // leaving the screen.
            status = Component.literal("Export failed: " + e.getMessage());
        }
    }

    private void importConfig() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.json"));
            filters.flip();
            // tinyfd_openFileDialog wants (title, defaultPath, filterPatterns, filterDescription, allowMultiple)
            String path = TinyFileDialogs.tinyfd_openFileDialog("Load menu style", null, filters, "JSON", false);
            if (path == null) return;

            // After loading, the parent is reflowed, the controls are rebuilt to show the imported
            // values and the intro is replayed.
            config.importFrom(Path.of(path));
            apply();
            rebuildWidgets();
            MenuIntro.begin();
            status = Component.literal("Imported");
        } catch (Exception e) {
            status = Component.literal("Import failed: " + e.getMessage());
        }
    }

    // --- Input, rendering -------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets first, so clicking Reset still resets. Only then does a click outside the panel
        // close the menu.
        if (super.mouseClicked(event, doubleClick)) return true;
        // The grid is drawn by hand rather than as widgets, so it is hit-tested after the real
        // widgets and before the close test.
        if (clickGrid(event.x(), event.y())) return true;
        // When expanded, clicks in the margins around the panel also count as outside and close
        // the editor.
        boolean inPanel = event.x() >= panelX && event.x() < panelRight && event.y() >= panelTop && event.y() < panelBottom;
        if (!inPanel) {
            onClose();
            return true;
        }
        // A click inside the panel that hits nothing is left unhandled and does not close the
        // screen.
        return false;
    }

    /**
     * The editor's own background is replaced by the parent's, so the panel sits over the real
     * menu background.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Defer to the real menu so what is being styled is what gets styled
        parent.extractBackground(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // The parent renders too so the change is visible as it is made
        parent.extractRenderState(gfx, mouseX, mouseY, partialTick);

        // Panel is drawn after the parent so it covers the menu, and before super so the widgets
        // land on top of it.
        gfx.fill(panelX, panelTop, panelRight, panelBottom, PANEL);
        // The left edge is always stroked; the other three only when expanded, since at half
        // size the panel runs to the screen edges
        gfx.fill(panelX, panelTop, panelX + 1, panelBottom, PANEL_STROKE);
        if (config.styleExpanded) {
            gfx.fill(panelX, panelTop, panelRight, panelTop + 1, PANEL_STROKE);
            gfx.fill(panelX, panelBottom - 1, panelRight, panelBottom, PANEL_STROKE);
            gfx.fill(panelRight - 1, panelTop, panelRight, panelBottom, PANEL_STROKE);
        }

        // Shadowed so it stays readable against the live menu behind a transparent panel
        gfx.text(font, getTitle(), panelX + EDGE, panelTop + EDGE - 4, 0xFFFFFFFF, true);

        // The selected tab: a tinted cell with a solid underline across it
        gfx.fill(selectedTabX, selectedTabY, selectedTabX + selectedTabWidth, selectedTabY + TAB_HEIGHT, TAB_SELECTED);
        gfx.fill(selectedTabX, selectedTabY + TAB_HEIGHT - 2, selectedTabX + selectedTabWidth, selectedTabY + TAB_HEIGHT, TAB_UNDERLINE);

        // Right-aligned and kept 24 pixels in from the padding, so it clears the 18-wide expand
        // toggle in the same corner.
        if (!status.getString().isEmpty()) {
            gfx.text(font, status, panelRight - EDGE - 24 - font.width(status), panelTop + EDGE - 4, 0xFFA0A0A0, true);
        }

        // The grid is drawn before the widgets, so the import button stays on top where they meet.
        drawGrid(gfx, mouseX, mouseY);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Saving here as well covers the editor being swapped for another screen, such as Credits or a
     * dialog, without going through onClose.
     */
    @Override
    public void removed() {
        config.save();
    }

    @Override
    public void onClose() {
        // Saves before handing control back to the parent.
        config.save();
        minecraft.gui.setScreen(parent);
    }

    // --- A slider that knows its own name ---------------------------------------------------

    private class IntSlider extends AbstractSliderButton {
        /**
         * Holds the label and range so the shown text and the stored value are worked out from the
         * normalised position.
         */
        private final String label;
        private final int min, max;
        private final IntConsumer set;

        IntSlider(int x, int y, int width, String label, int min, int max, int value, IntConsumer set) {
            // The starting value is mapped into 0..1 as the slider expects; for a 10..100 slider
            // at 55 that is 45 / 90 = 0.5.
            super(x, y, width, ROW, Component.empty(), (double) (value - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.set = set;
            // Sets the label text at once, since the constructor passes an empty message.
            updateMessage();
        }

        private int current() {
            // Maps the 0..1 position back onto min..max with rounding; 0.5 on 10..100 gives 10 +
            // 45 = 55.
            return min + (int) Math.round(value * (max - min));
        }

        @Override
        protected void updateMessage() {
            // Shows the label and the whole-number value as the thumb moves.
            setMessage(Component.literal(label + ": " + current()));
        }

        @Override
        protected void applyValue() {
            // Stores the rounded value and then reflows the parent, the same as the cycle buttons
            // do.
            set.accept(current());
            MenuStyleScreen.this.apply();
        }
    }
}
