package bunny.motionmenu;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

/**
 * The "how do I fix this" page. A card sized to its own wording rather than the screen.
 * When a solution carries an {@link Solution#action action}, a button above Back runs it.
 */
public class SolutionScreen extends Screen {
    /**
     * What to tell the player, and optionally something better to do than read about it.
     *
     * @param action the button that does the fixable thing, or null for a card that is
     *               only wording; the Back button is always there underneath
     */
    public record Solution(String title, String body, String actionLabel, Consumer<Screen> action) {
        public static Solution of(String title, String body) {
            return new Solution(title, body, null, null);
        }
    }

    /**
     * Help for a clip that will not read. With the Video Loader installed the button opens
     * its decoder setup; without it, the button opens the FFmpeg download page.
     */
    public static Solution decoder() {
        String body = """
                The decoder built into the Video Loader only reads H.264 video in an MP4 or MOV file. Anything else - MKV, WEBM, HEVC, AV1 - it cannot open.

                1. Get FFmpeg. The button below downloads it into the mod's own folder, and then imports read almost any format and run many times faster. Nothing is installed on your computer.

                2. Or convert the clip to an H.264 MP4 with any converter (HandBrake, VLC, CloudConvert) and import it again.

                3. Or use a GIF. GIFs always work: they need no decoder at all.""";
        // The companion is checked on every call. Without it the button opens the FFmpeg download
        // page.
        VideoImport api = VideoLoader.api();
        if (api == null) {
            return new Solution("How to import this video", body, "Get FFmpeg",
                    screen -> Util.getPlatform().openUri("https://ffmpeg.org/download.html"));
        }
        // The action is given this card's parent, so the decoder setup returns to the screen
        // beneath this card.
        return new Solution("How to import this video", body, "Get the fast decoder", api::openDecoderSetup);
    }

    /** Help for a file the game was not allowed to change; wording only. */
    public static final Solution FILE_SYSTEM = Solution.of("How to fix this",
            """
                    Minecraft was not allowed to change that file.

                    1. Make sure the file is not open in another program - a video player or an image viewer holding it open will block this.

                    2. Check that the backgrounds folder is not read-only, and that your antivirus is not guarding it.

                    3. Open the folder from the Folder button and delete or move the files there yourself, then restart Minecraft.""");

    /** Wide enough that a sentence stays a sentence; the card never fills the window. */
    private static final int CARD_WIDTH = 380;
    private static final int PAD = 16;
    private static final int ROW = 20;
    private static final int GAP = 6;
    private static final int LINE = 10;

    /** Background blur strength and dim for this screen. */
    private static final int BLUR = 12;
    private static final int DIM = 55;
    private static final int PANEL = 0xCC000000;
    private static final int PANEL_EDGE = 0x59FFFFFF;
    private static final int BODY = 0xFFD0D0D0;

    private final Screen parent;
    private final Solution solution;

    private List<FormattedCharSequence> lines = List.of();
    private int cardLeft;
    private int cardTop;
    private int cardBottom;
    private int cardWidth;

    public SolutionScreen(Screen parent, Solution solution) {
        super(Component.literal(solution.title()));
        this.parent = parent;
        this.solution = solution;
    }

    @Override
    protected void init() {
        // Ask for the blurred backdrop; released again in removed().
        MenuAnimation.requestBlur(this, BLUR, DIM);

        // A 20 pixel margin is kept on each side of a narrow window.
        cardWidth = Math.min(CARD_WIDTH, width - 40);
        cardLeft = (width - cardWidth) / 2;

        // Text wraps to the card's width minus its padding on both sides.
        lines = font.split(Component.literal(solution.body()), cardWidth - PAD * 2);

        boolean link = solution.action() != null;
        // The action button sits above Back with a 6 pixel gap.
        int buttons = link ? ROW + GAP + ROW : ROW;
        // Padding, a 14 pixel title, padding, the body lines, 12 pixels, then the buttons. Five
        // lines with Back alone give 16 + 14 + 16 + 50 + 12 + 20 = 128.
        int cardHeight = PAD + 14 + PAD + lines.size() * LINE + 12 + buttons;
        // The card is centred vertically, but its top is never closer than 20 pixels to the
        // window's edge.
        cardTop = Math.max(20, (this.height - cardHeight) / 2);
        cardBottom = cardTop + cardHeight;

        int bx = cardLeft + PAD;
        int by = cardBottom - PAD - buttons;
        if (link) {
            // The action receives the parent rather than this screen.
            addRenderableWidget(Button.builder(Component.literal(solution.actionLabel()),
                    b -> solution.action().accept(parent)).bounds(bx, by, cardWidth - PAD * 2, ROW).build());
            by += ROW + GAP;
        }
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(bx, by, cardWidth - PAD * 2, ROW).build());
    }

    @Override
    public void removed() {
        // This pairs with the requestBlur in init.
        MenuAnimation.releaseBlur(this);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        int right = cardLeft + cardWidth;
        gfx.fill(cardLeft, cardTop, right, cardBottom, PANEL);
        gfx.fill(cardLeft, cardTop, right, cardTop + 1, PANEL_EDGE);
        gfx.fill(cardLeft, cardBottom - 1, right, cardBottom, PANEL_EDGE);
        gfx.fill(cardLeft, cardTop, cardLeft + 1, cardBottom, PANEL_EDGE);
        gfx.fill(right - 1, cardTop, right, cardBottom, PANEL_EDGE);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick); // the buttons

        // The title is centred over the card.
        gfx.centeredText(font, title, width / 2, cardTop + PAD, 0xFFFFFFFF);

        // The body starts 14 pixels under the title, matching the height worked out in init.
        int y = cardTop + PAD + 14;
        for (FormattedCharSequence line : lines) {
            gfx.text(font, line, cardLeft + PAD, y, BODY, true);
            y += LINE;
        }
    }
}
