/*
 * Shows a centred card explaining that importing a video or GIF needs a separate add-on, with two
 * download buttons and a Close button. The layout is worked out once in init. It fixes the card
 * position, wraps the message and places the buttons. extractRenderState then reuses those fields
 * to draw the panel, the widgets, the title and the wrapped lines. A blur is requested in init and
 * released in removed, and closing returns to the screen this one was opened from.
 */
package bunny.motionmenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

/**
 * Shown in place of the video importer when the video add-on is missing,
 * explaining what is needed and linking to the downloads.
 */
public class VideoLoaderScreen extends Screen {

    private static final int CARD_WIDTH = 360;
    private static final int PAD = 16;
    private static final int ROW = 20;
    private static final int GAP = 6;
    private static final int LINE = 10;
    private static final int BLUR = 12;
    private static final int DIM = 55;

    private static final int PANEL = 0xCC000000;
    private static final int PANEL_EDGE = 0x59FFFFFF;
    private static final int BODY = 0xFFD0D0D0;
    private static final int HEAD = 0xFF55DDFF;

    private static final String MESSAGE = "Importing your own video or GIF needs an add-on: Motion Menu "
            + "Video Loader. It is a separate mod, so that everyone else is not carrying "
            + "a video decoder around for a feature they never use.\n\n"
            + "Download it, drop it in your mods folder next to this one, and restart "
            + "Minecraft. This button will then open the importer.";

    private final Screen parent;

    /**
     * Starts empty so a render before init draws no body text.
     */
    private List<FormattedCharSequence> lines = List.of();

    private int cardLeft;
    private int cardTop;
    private int cardBottom;
    private int cardWidth;

    public VideoLoaderScreen(Screen parent) {
        super(Component.literal("Custom videos need an add-on"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        MenuAnimation.requestBlur(this, BLUR, DIM);

        // Keeps a 20 px margin on each side when the screen is narrow, e.g. width 300 gives
        // cardWidth 260 and cardLeft 20.
        cardWidth = Math.min(CARD_WIDTH, this.width - 40);
        cardLeft = (this.width - cardWidth) / 2;
        // Wraps to the card width minus both paddings, 328 px for a full-width card, and the line
        // count then sets the card height.
        lines = this.font.split(Component.literal(MESSAGE), cardWidth - PAD * 2);

        // Two rows of actions: the download links side by side, Close below.
        int actions = ROW + GAP + ROW;
        // Example with 8 wrapped lines: 32 padding + 14 title + 80 text + 12 gaps + 46 actions =
        // 184. The 14 must match the title offset used when drawing the text.
        int cardHeight = PAD * 2 + 14 + lines.size() * LINE + GAP * 2 + actions;
        // Clamped to 20 so a tall card on a short screen starts below the top edge; cardBottom may
        // then pass the screen bottom.
        cardTop = Math.max(20, (this.height - cardHeight) / 2);
        cardBottom = cardTop + cardHeight;

        int buttonWidth = cardWidth - PAD * 2;
        // The right button takes the remainder, so odd widths still line up with Close, e.g.
        // buttonWidth 327 gives 160 and 161.
        int halfWidth = (buttonWidth - GAP) / 2;
        // Buttons are anchored to the card bottom, so they sit just under the text whatever its
        // line count.
        int rowY = cardBottom - PAD - actions;

        this.addRenderableWidget(Button
                .builder(Component.literal("Get it on CurseForge"), b -> Util.getPlatform()
                        .openUri(VideoLoader.CURSEFORGE))
                .bounds(cardLeft + PAD, rowY, halfWidth, ROW)
                .build());

        this.addRenderableWidget(Button
                .builder(Component.literal("Get it on Modrinth"), b -> Util.getPlatform()
                        .openUri(VideoLoader.MODRINTH))
                .bounds(cardLeft + PAD + halfWidth + GAP, rowY, buttonWidth - halfWidth - GAP, ROW)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(cardLeft + PAD, rowY + ROW + GAP, buttonWidth, ROW)
                .build());
    }

    @Override
    public void removed() {
        // Pairs with requestBlur in init so the blur does not outlive this screen.
        MenuAnimation.releaseBlur(this);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Card panel with a one-pixel border.
        gfx.fill(cardLeft, cardTop, cardLeft + cardWidth, cardBottom, PANEL);
        // The four border strips are drawn over the fill's edges, so the border stays inside the
        // card bounds.
        gfx.fill(cardLeft, cardTop, cardLeft + cardWidth, cardTop + 1, PANEL_EDGE);
        gfx.fill(cardLeft, cardBottom - 1, cardLeft + cardWidth, cardBottom, PANEL_EDGE);
        gfx.fill(cardLeft, cardTop, cardLeft + 1, cardBottom, PANEL_EDGE);
        gfx.fill(cardLeft + cardWidth - 1, cardTop, cardLeft + cardWidth, cardBottom, PANEL_EDGE);

        // Widgets are drawn after the panel so they sit on top of it.
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);

        gfx.centeredText(this.font, this.getTitle(), this.width / 2, cardTop + PAD, HEAD);

        int y = cardTop + PAD + 14;
        for (FormattedCharSequence line : lines) {
            gfx.text(this.font, line, cardLeft + PAD, y, BODY, true);
            y += LINE;
        }

    }

}
