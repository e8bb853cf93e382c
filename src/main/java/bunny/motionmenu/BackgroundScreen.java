/*
 * A settings screen that lists every name from BackgroundLibrary as a scrollable grid of preview
 * cards above a fixed footer of buttons, and lets the user pick, import or delete a background.
 * init works out the column count and grid bounds from the screen size. tileX and tileY turn a
 * list index into a card position, and the click handler, the delete hit test and the renderer all
 * use them, so what is drawn and what is clicked stay in step. Each frame, extractRenderState
 * first picks up any finished import, then draws the import chip, the clipped cards, the footer,
 * the widgets and the toast. Every choice is written to the shared MenuConfig and saved.
 */
package bunny.motionmenu;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public class BackgroundScreen extends Screen {

    /**
     * Card size in pixels. The blit below draws the whole preview texture across exactly this box.
     */
    private static final int TILE_W = 128;
    private static final int TILE_H = 72;
    private static final int TILE_GAP = 8;
    /**
     * Extra space under each card. One row of cards steps down by TILE_H + LABEL + TILE_GAP = 72 +
     * 4 + 8 = 84 pixels.
     */
    private static final int LABEL = 4;
    private static final int ROW = 20;
    private static final int GAP = 4;

    /**
     * Colours are packed ARGB ints, with alpha in the top byte.
     */
    private static final int TILE_BG = 0x99000000;
    private static final int FOOTER = 0xE60A0A0F;
    private static final int FOOTER_EDGE = 0x40FFFFFF;
    private static final int RING = 0xFF55DDFF;
    private static final int RING_HOVER = 0x99FFFFFF;

    /**
     * Side of the square delete button, set 2 pixels in from a card's top right corner. drawDelete
     * and overDelete both derive the same box from it.
     */
    private static final int DEL = 14;
    private static final int DEL_BG = 0xB3000000;
    private static final int DEL_BG_HOVER = 0xE6C03030;

    // Red for destructive actions.
    private static final int DEL_MARK = 0xFFFF6B6B;
    private static final int DEL_MARK_HOVER = 0xFFFFFFFF;

    /**
     * The screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * The screen edits background and animatePreviews on this shared object directly and saves
     * after each change.
     */
    private final MenuConfig config = MenuConfig.get();

    /**
     * Index i in this list is card i. It is re-read in init, after an import and after a delete,
     * so it matches the library.
     */
    private List<String> names = List.of();
    private int columns;
    private int gridLeft;
    private int gridTop;
    private int gridBottom;
    /**
     * Pixel offset subtracted from every card's y, kept between 0 and maxScroll.
     */
    private int scroll;

    public BackgroundScreen(Screen parent) {
        super(Component.literal("Menu Background"));

        this.parent = parent;
    }

    @Override
    protected void init() {
        // Requested here and released in removed, keyed on this screen. BLUR and DIM are the
        // strength values passed in.
        MenuAnimation.requestBlur(this, BLUR, DIM);

        names = BackgroundLibrary.names();

        // If the saved background is not in the list, the selection falls back to the built-in.
        // The change is only written by a later save, such as onClose.
        if (!names.contains(config.background)) {
            config.background = BackgroundLibrary.BUILT_IN;
        }

        // A 20 pixel margin on each side. Adding one TILE_GAP to the width allows for the last
        // card having no gap after it. Width 640 gives (600 + 8) / 136 = 4 columns, and even a
        // narrow screen keeps at least one.
        int usable = this.width - 40;
        columns = Math.max(1, (usable + TILE_GAP) / (TILE_W + TILE_GAP));

        // Centres the grid. With 4 columns the grid is 4 * 128 + 3 * 8 = 536 wide, so on width 640
        // gridLeft is 52.
        int gridWidth = columns * TILE_W + (columns - 1) * TILE_GAP;
        gridLeft = (this.width - gridWidth) / 2;
        gridTop = 34;

        // The footer row sits 6 pixels above the Done button and the grid ends one TILE_GAP above
        // the footer. On height 360, footerTop is 310 and gridBottom is 302.
        int footerTop = this.height - 24 - ROW - 6;
        gridBottom = footerTop - TILE_GAP;

        // The four footer buttons span 390 pixels (widths 135, 90, 105 and 45, plus three 5 pixel
        // gaps), so starting 195 left of centre centres the row.
        int x = this.width / 2 - 195;

        addRenderableWidget(Button.builder(Component.literal("Import video or GIF..."), btn -> importFile())
                .bounds(x, footerTop, 135, ROW).build());
        addRenderableWidget(Button.builder(Component.literal("How to import?"), btn -> minecraft.gui.setScreen(new HelpScreen(this)))
                .bounds(x + 140, footerTop, 90, ROW).build());
        // The label is fixed when the button is built, which is why togglePreviews rebuilds the
        // widgets.
        addRenderableWidget(Button.builder(previewLabel(), btn -> togglePreviews())
                .bounds(x + 235, footerTop, 105, ROW).build());
        addRenderableWidget(Button.builder(Component.literal("Folder"), btn -> openFolder())
                .bounds(x + 345, footerTop, 45, ROW).build());

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, btn -> onClose())
                .bounds(this.width / 2 - 100, this.height - 24, 200, ROW).build());
    }

    // Cards are laid out by position rather than as widgets; only the footer stays put while
    // scrolling.
    private int tileX(int index) {
        // The column is the index modulo columns, and tileY takes the row from index / columns.
        // With 4 columns, index 5 is column 1 of row 1, at gridLeft + 136.
        return gridLeft + (index % columns) * (TILE_W + TILE_GAP);
    }

    private int tileY(int index) {
        // Subtracting scroll moves cards up as the list scrolls. The result can lie outside the
        // grid, and callers skip those cards.
        return gridTop + (index / columns) * (TILE_H + LABEL + TILE_GAP) - scroll;
    }

    private int maxScroll() {
        // Ceiling division gives the row count: 9 names in 4 columns make 3 rows. The last row has
        // no trailing gap, so the content is 3 * 84 - 8 = 244 pixels high, which fits a 268 pixel
        // grid with a maximum scroll of 0.
        int rows = (names.size() + columns - 1) / columns;
        int contentHeight = rows * (TILE_H + LABEL + TILE_GAP) - TILE_GAP;

        return Math.max(0, contentHeight - (gridBottom - gridTop));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Each unit of deltaY moves 24 pixels, and a positive deltaY lowers scroll, toward the
        // top. The result is clamped, and the event is always consumed.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (deltaY * 24)));

        return true;
    }

    private boolean inGrid(double mouseY) {
        // Half-open range. A pointer over the title or the footer never reaches a card, even where
        // a scrolled card's box reaches there.
        return mouseY >= gridTop && mouseY < gridBottom;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the footer buttons get the click first.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }

        // The buttons always win; after them the import chip, then the cards.
        VideoImport importer = VideoLoader.api();
        // The chip bounds come from the last drawImportChip call, so the hit test matches what was
        // drawn.
        if (importer != null && importer.running()
                && event.x() >= chipLeft && event.x() < chipRight
                && event.y() >= chipTop && event.y() < chipTop + CHIP_H) {
            importer.openOverlay(this);

            return true;
        }

        if (!inGrid(event.y())) {
            return false;
        }

        for (int i = 0; i < names.size(); i++) {
            int x = tileX(i);
            int y = tileY(i);

            // Skips cards lying wholly outside the grid, using the same test as the renderer.
            if (y + TILE_H < gridTop || y > gridBottom) {
                continue;
            }

            String name = names.get(i);
            boolean inside = event.x() >= x && event.x() < x + TILE_W
                    && event.y() >= y && event.y() < y + TILE_H;

            // A tile that is still being written has nothing to apply and nothing to delete.
            // A click on it opens the importer's progress instead.
            if (importing(name)) {
                if (inside) {
                    importer.openOverlay(this);

                    return true;
                }

                continue;
            }

            // The delete button is tested before the card body because its box lies inside the
            // card.
            if (deletable(name) && overDelete(name, i, event.x(), event.y())) {
                confirmDelete(name);

                return true;
            }

            if (inside) {
                select(name);

                return true;
            }
        }

        return false;
    }

    private Component previewLabel() {
        // The § codes colour the word: §a is green and §c is red.
        return Component.literal("Previews: " + (config.animatePreviews ? "§aON" : "§cOFF"));
    }

    private void togglePreviews() {
        // Saved at once. Turning previews off calls BackgroundPreview.stopAll, and rebuildWidgets
        // re-runs init so the button shows the new label.
        config.animatePreviews = !config.animatePreviews;
        config.save();

        if (!config.animatePreviews) {
            BackgroundPreview.stopAll();
        }

        rebuildWidgets();
    }

    private void select(String name) {
        // Saves the choice and calls MenuAnimation.reload. rebuildWidgets then re-runs init, which
        // also re-reads the names.
        config.background = name;
        config.save();

        MenuAnimation.reload();
        rebuildWidgets();
    }

    private void importFile() {
        VideoImport importer = VideoLoader.api();

        // The loader mod is optional; without it the button opens the loader screen instead.
        if (importer == null) {
            minecraft.gui.setScreen(new VideoLoaderScreen(this));
        } else {
            importer.openImporter(this);
        }
    }

    // Picks up the result of a finished import, if there is one.
    private void collectImport() {
        // Runs at the start of every render. A null importer or a null result means there is
        // nothing to report this frame.
        VideoImport importer = VideoLoader.api();

        if (importer == null) {
            return;
        }

        VideoImport.Result result = importer.take();

        if (result == null) {
            return;
        }

        // A cancelled import only shows a toast. A failed one replaces this screen with an error
        // screen that has this screen as its parent.
        if (result.cancelled()) {
            say("Import cancelled", TOAST_TEXT);

            return;
        }

        if (result.failed()) {
            minecraft.gui.setScreen(ErrorScreen.importFailed(this, result.name(), result.error()));

            return;
        }

        // Reload the names so the finished background shows as a normal tile.
        names = BackgroundLibrary.names();
        rebuildWidgets();
        say("Imported " + result.frames() + " frames as \"" + result.name() + "\"", TOAST_GOOD);
    }

    // Where the import chip was last drawn, so clicks land on the same spot.
    private static final int CHIP_H = 14;
    /**
     * Set by drawImportChip and read by mouseClicked.
     */
    private int chipLeft;
    private int chipRight;
    private int chipTop;

    /**
     * The values passed to MenuAnimation.requestBlur; ConfirmDialog uses 12 and 50.
     */
    private static final int BLUR = 8;
    private static final int DIM = 45;

    private void drawImportChip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        VideoImport importer = VideoLoader.api();

        if (importer == null || !importer.running()) {
            return;
        }

        // A negative progress means the total is unknown, so the text ends in "..." instead of a
        // percentage. A progress of 0.37 shows "37%".
        float fraction = importer.progress();
        String text = "Importing " + importer.file()
                + (fraction < 0f ? "..." : " - " + Math.round(fraction * 100) + "%");

        // 8 pixels of padding each side, with the chip right-aligned 12 pixels from the screen
        // edge.
        int width = font.width(text) + 16;
        int x = this.width - width - 12;
        int y = 8;
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + CHIP_H;

        // The body is drawn first, then four 1 pixel RING edges: top, bottom, left and right.
        gfx.fill(x, y, x + width, y + CHIP_H, hovered ? 0xCC000000 : 0xB3000000);
        gfx.fill(x, y, x + width, y + 1, RING);
        gfx.fill(x, y + CHIP_H - 1, x + width, y + CHIP_H, RING);
        gfx.fill(x, y, x + 1, y + CHIP_H, RING);
        gfx.fill(x + width - 1, y, x + width, y + CHIP_H, RING);
        gfx.centeredText(font, Component.literal(text), x + width / 2, y + 4, RING);

        // Recorded after drawing, so mouseClicked tests the spot the user saw.
        chipLeft = x;
        chipRight = x + width;
        chipTop = y;
    }

    // The built-in background cannot be removed: it is what you fall back on.
    // Bundled packs cannot be deleted either.
    private boolean deletable(String name) {
        return !BackgroundLibrary.BUILT_IN.equals(name) && !BackgroundLibrary.isPack(name);
    }

    private boolean overDelete(String name, int index, double mouseX, double mouseY) {
        // The same box drawDelete paints: with TILE_W 128 and DEL 14, it starts 112 pixels into
        // the card and 2 pixels down.
        int x = tileX(index) + TILE_W - DEL - 2;
        int y = tileY(index) + 2;

        // Fails when the pointer is outside the grid or the button has scrolled wholly past it, so
        // a button under the footer or title cannot be hit.
        if (!inGrid(mouseY) || y + DEL < gridTop || y > gridBottom) {
            return false;
        }

        return mouseX >= x && mouseX < x + DEL && mouseY >= y && mouseY < y + DEL;
    }

    private void confirmDelete(String name) {
        // Checked again so a name that cannot be deleted never reaches BackgroundLibrary.delete.
        if (!deletable(name)) {
            return;
        }

        // The dialog replaces this screen and does not navigate back on its own, so its callback
        // ends by calling setScreen(this).
        minecraft.gui.setScreen(ConfirmDialog.danger(this, "Delete background",
                "Delete \"" + name + "\"? Its frames will be removed from your computer, and this cannot be undone.",
                "Delete it", confirmed -> {
                    if (confirmed) {
                        try {
                            BackgroundLibrary.delete(name);
                            // Drops the cached thumbnail id, so a later BackgroundThumbs.of for
                            // this name loads again instead of returning the old entry.
                            BackgroundThumbs.forget(name);
                            names = BackgroundLibrary.names();
                            // A shorter list may end above the old offset.
                            scroll = Math.min(scroll, maxScroll());

                            // Deleting the one you are using falls back to the built-in rather
                            // than leaving a config that points at nothing.
                            if (name.equals(config.background)) {
                                config.background = BackgroundLibrary.BUILT_IN;
                                config.save();
                                MenuAnimation.reload();
                            }

                            say("Deleted \"" + name + "\"", TOAST_GOOD);
                        } catch (Exception e) {
                            // The return skips the setScreen(this) below, so the error screen
                            // stays up.
                            minecraft.gui.setScreen(ErrorScreen.failed(this,
                                    "\"" + name + "\" could not be deleted.", e.getMessage(), SolutionScreen.FILE_SYSTEM));

                            return;
                        }
                    }

                    // Reached on cancel and on a successful delete. setScreen runs init again,
                    // which reloads the names and asks for the blur again, while fields such as
                    // the toast are kept.
                    minecraft.gui.setScreen(this);
                }));
    }

    private void openFolder() {
        try {
            // Creates the folder if it is absent, so openPath always has a path to open.
            Files.createDirectories(BackgroundLibrary.root());

            Util.getPlatform().openPath(BackgroundLibrary.root());
        } catch (Exception e) {
            minecraft.gui.setScreen(ErrorScreen.failed(this,
                    "The backgrounds folder could not be opened.", e.getMessage(), SolutionScreen.FILE_SYSTEM));
        }
    }

    // A short message in the middle of the screen that fades out.
    private Component toast;
    private int toastColour = 0xFFFFFFFF;
    /**
     * An absolute wall-clock time in milliseconds, after which drawToast clears the toast.
     */
    private long toastUntil;

    private static final long TOAST_MS = 2000L;
    // Failures stay up longer so there is time to read them.
    private static final long TOAST_BAD_MS = 4000L;
    private static final long TOAST_FADE_MS = 400L;
    private static final int TOAST_H = 18;

    private static final int TOAST_TEXT = 0xFFFFFFFF;
    private static final int TOAST_GOOD = 0xFF8CE99A;
    private static final int TOAST_BAD = 0xFFFF6B6B;

    private void say(String message, int colour) {
        toast = Component.literal(message);
        toastColour = colour;
        // Only TOAST_BAD gets the longer time. A good toast lasts 2000 + 400 = 2400 ms, including
        // its fade.
        long ms = colour == TOAST_BAD ? TOAST_BAD_MS : TOAST_MS;
        toastUntil = System.currentTimeMillis() + ms + TOAST_FADE_MS;
    }

    private void drawToast(GuiGraphicsExtractor gfx) {
        if (toast == null) {
            return;
        }

        long remaining = toastUntil - System.currentTimeMillis();

        // Once the time has passed the toast is cleared, so later frames return at the null check.
        if (remaining <= 0) {
            toast = null;
            return;
        }

        // Hold at full strength, then fade over the last stretch rather than blinking off.
        float alpha = Math.min(1f, remaining / (float) TOAST_FADE_MS);
        // Alpha stays at 1 until the last 400 ms, then falls in a straight line. With 200 ms left,
        // alpha is 0.5 and a is 127.
        int a = (int) (alpha * 255);

        int width = font.width(toast) + 24;
        int x = this.width / 2 - width / 2;
        int y = this.height / 2 - TOAST_H / 2;

        // A black backing box whose alpha peaks at 0xC8 and fades in step with the text.
        gfx.fill(x, y, x + width, y + TOAST_H, (int) (alpha * 0xC8) << 24);
        // (TOAST_H - 8) / 2 = 5 pixels centres the text vertically. The text keeps its RGB and
        // takes the faded alpha.
        gfx.centeredText(font, toast, this.width / 2, y + (TOAST_H - 8) / 2, (a << 24) | (toastColour & 0xFFFFFF));
    }

    private boolean importing(String name) {
        VideoImport importer = VideoLoader.api();

        // True only for the single card whose name matches the background the running import is
        // writing.
        return importer != null && importer.running() && name.equals(importer.backgroundName());
    }

    private void drawImporting(GuiGraphicsExtractor gfx, int x, int y) {
        // Only called after importing(name) is true, so importer is not null here.
        VideoImport importer = VideoLoader.api();

        gfx.fill(x, y, x + TILE_W, y + TILE_H, 0xCC000000);
        gfx.centeredText(font, Component.literal("Importing"), x + TILE_W / 2, y + TILE_H / 2 - 10, 0xFFFFFFFF);

        float fraction = importer.progress();

        // A frame count while the total is unknown, a percentage otherwise.
        String progress = fraction < 0f ? importer.done() + " frames" : Math.round(fraction * 100) + "%";
        gfx.centeredText(font, Component.literal(progress), x + TILE_W / 2, y + TILE_H / 2 + 2, RING);

        // A three pixel bar along the bottom; an unknown total shows a third of it.
        int barY = y + TILE_H - 3;
        // With fraction 0.5, filled is 64, which is half the card.
        int filled = fraction < 0f ? TILE_W / 3 : (int) (TILE_W * fraction);

        gfx.fill(x, barY, x + TILE_W, y + TILE_H, 0x66000000);
        gfx.fill(x, barY, x + filled, y + TILE_H, RING);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Runs before drawing, so a finished import shows as a normal card in this same frame.
        collectImport();

        gfx.centeredText(font, getTitle(), this.width / 2, 12, 0xFFFFFFFF);

        drawImportChip(gfx, mouseX, mouseY);

        // Clips cards that are partly scrolled past the grid edges. The skip test below only drops
        // cards that are wholly hidden.
        gfx.enableScissor(0, gridTop, this.width, gridBottom);

        // Names whose animated previews are in view. The set is handed to
        // BackgroundPreview.keepOnly after the loop.
        Set<String> onScreen = new HashSet<>();

        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            int x = tileX(i);
            int y = tileY(i);

            if (y + TILE_H < gridTop || y > gridBottom) {
                continue;
            }

            // Hover requires the pointer to be inside the grid, so a card under the footer does
            // not light up.
            boolean hovered = inGrid(mouseY) && mouseX >= x && mouseX < x + TILE_W && mouseY >= y && mouseY < y + TILE_H;
            boolean selected = name.equals(config.background);

            gfx.fill(x, y, x + TILE_W, y + TILE_H, TILE_BG);

            Identifier texture = null;

            // Cards that are still importing never request an animated preview.
            if (config.animatePreviews && !importing(name)) {
                onScreen.add(name);
                texture = BackgroundPreview.of(name);
            }

            // Preview off, or not decoded yet: fall back to the cached first frame.
            if (texture == null) {
                texture = BackgroundThumbs.of(name);
            }

            if (texture != null) {
                gfx.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0F, 0F, TILE_W, TILE_H, TILE_W, TILE_H, TILE_W, TILE_H);
            }

            // A background still being written shows progress and nothing else: no name,
            // no apply, no delete.
            if (importing(name)) {
                drawImporting(gfx, x, y);

                continue;
            }

            // A selected card gets a 2 pixel RING border and a hovered one a 1 pixel RING_HOVER
            // border. Selection wins when both apply.
            if (selected || hovered) {
                int ring = selected ? RING : RING_HOVER;
                int weight = selected ? 2 : 1;

                gfx.fill(x, y, x + TILE_W, y + weight, ring);
                gfx.fill(x, y + TILE_H - weight, x + TILE_W, y + TILE_H, ring);
                gfx.fill(x, y, x + weight, y + TILE_H, ring);
                gfx.fill(x + TILE_W - weight, y, x + TILE_W, y + TILE_H, ring);
            }

            // The name only appears on hover, and a long one scrolls rather than being cut off.
            if (hovered) {
                drawName(gfx, name, x, y);

                if (deletable(name)) {
                    drawDelete(gfx, i, mouseX, mouseY);
                }
            }
        }

        gfx.disableScissor();

        BackgroundPreview.keepOnly(onScreen);

        // The footer band starts halfway into the gap below the grid, with a 1 pixel edge line.
        // The widgets drawn by super then sit on it, and the toast goes last, over everything.
        gfx.fill(0, gridBottom + TILE_GAP / 2, this.width, this.height, FOOTER);
        gfx.fill(0, gridBottom + TILE_GAP / 2, this.width, gridBottom + TILE_GAP / 2 + 1, FOOTER_EDGE);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);

        drawToast(gfx);
    }

    private void drawDelete(GuiGraphicsExtractor gfx, int index, int mouseX, int mouseY) {
        String name = names.get(index);
        int x = tileX(index) + TILE_W - DEL - 2;
        int y = tileY(index) + 2;
        // The delete button is drawn hovered when overDelete, with its grid checks, accepts the
        // pointer.
        boolean hovered = overDelete(name, index, mouseX, mouseY);

        gfx.fill(x, y, x + DEL, y + DEL, hovered ? DEL_BG_HOVER : DEL_BG);
        drawBin(gfx, x + 2, y + 2, hovered ? DEL_MARK_HOVER : DEL_MARK);
    }

    // A 10x10 bin icon: lid, body outline and two slats.
    private void drawBin(GuiGraphicsExtractor gfx, int x, int y, int colour) {
        gfx.fill(x + 3, y, x + 7, y + 1, colour);
        gfx.fill(x, y + 1, x + 10, y + 2, colour);
        gfx.fill(x + 1, y + 3, x + 2, y + 10, colour);
        gfx.fill(x + 8, y + 3, x + 9, y + 10, colour);
        gfx.fill(x + 1, y + 9, x + 9, y + 10, colour);
        gfx.fill(x + 4, y + 4, x + 5, y + 8, colour);
        gfx.fill(x + 6, y + 4, x + 7, y + 8, colour);
    }

    private void drawName(GuiGraphicsExtractor gfx, String name, int x, int y) {
        // A 12 pixel band along the bottom of the card holds the name.
        int bandHeight = 12;
        int bandY = y + TILE_H - bandHeight;

        gfx.fill(x, bandY, x + TILE_W, y + TILE_H, 0xB0000000);

        int width = font.width(name);
        int pad = 3;
        int avail = TILE_W - pad * 2;
        int textX;

        if (width <= avail) {
            textX = x + (TILE_W - width) / 2;
        } else {
            // Ping-pong so the far end of the string is actually reachable.
            int overflow = width - avail;
            // A 4 second cycle: t rises from 0 to 1 over the first 2 seconds, then falls back.
            // With an overflow of 40 and phase 0.25, t is 0.5 and the text shifts 20 pixels left.
            float phase = (System.currentTimeMillis() % 4000L) / 4000F;
            float t = phase < 0.5F ? phase * 2F : (1F - phase) * 2F;

            textX = x + pad - Math.round(overflow * t);
        }

        // Clips the sliding name to the band.
        gfx.enableScissor(x, bandY, x + TILE_W, y + TILE_H);
        gfx.text(font, Component.literal(name), textX, y + TILE_H - 10, 0xFFFFFFFF, true);
        gfx.disableScissor();
    }

    @Override
    public void removed() {
        // Runs whenever this screen is replaced, including by the dialog, help or error screens,
        // so previews stop there too.
        MenuAnimation.releaseBlur(this);
        BackgroundPreview.stopAll();
    }

    @Override
    public void onClose() {
        // Also writes the built-in fallback that init may have set without saving.
        config.save();

        minecraft.gui.setScreen(parent);
    }
}
