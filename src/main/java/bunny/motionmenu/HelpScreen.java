/*
 * Shows a help card over a blurred backdrop with written import steps and two buttons. init wraps
 * the fixed guide text to the card's inner width, sizes and centres the card from the line count,
 * and stacks the buttons at its bottom. The render pass draws the card, the title, the cached
 * lines and, once the video button has been pressed, a one-line note below the steps. Close
 * returns to the parent screen, and removed releases the blur requested in init.
 */
package bunny.motionmenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Written steps for importing a video or GIF as a background. The video-guide button only says that the
 * video is coming soon.
 */
public class HelpScreen extends Screen {

	private static final int CARD_WIDTH = 420;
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

	/**
	 * In this text block, a trailing backslash joins the next source line without a line break,
	 * and the blank lines stay in the string as newlines between the steps.
	 */
	private static final String GUIDE =
			"""
			1. Get a clip. Anything on your computer: a video (MP4, MKV, WEBM, MOV) or a GIF. \
			Something that loops, and 5-20 seconds long, makes the best background.

			2. Press "Import video or GIF..." and pick the file. If this computer has no video decoder yet, the mod offers to download one first - one button, nothing is installed on your system.

			3. Name it, and choose the FPS and width. Lower FPS and a smaller width make a lighter background; 30 FPS at 1920 is the sharpest.

			4. Wait for the decode. You can close the progress card and carry on - it keeps going, and there is a chip at the top to look in on it.

			5. It selects itself when it is done. Every import is a folder of frames under config/motionmenu-backgrounds, and the bin on a tile deletes the one you point at.

			You do not have to import at all: a background pack is a resource pack. Turn one on and its backgrounds appear here, ready to play - no video, \
			no decoder, no waiting. Turn it off and they are gone again.""";

	private final Screen parent;

	private List<FormattedCharSequence> lines = List.of();
	private int cardTop, cardBottom, cardLeft, cardWidth;
	/**
	 * Set by the video button and never cleared, so the note stays up for the rest of this screen
	 * instance, including re-inits.
	 */
	private boolean said;

	public HelpScreen(Screen parent) {
		super(Component.literal("How to import a video"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		MenuAnimation.requestBlur(this, BLUR, DIM);
		// Leaves at least 20px of margin on each side; e.g. width 400 gives cardWidth 360 and
		// cardLeft 20.
		cardWidth = Math.min(CARD_WIDTH, width - 40);
		cardLeft = (width - cardWidth) / 2;

		// Wrapped once here; both the card height and the render loop use this list.
		lines = font.split(Component.literal(GUIDE), cardWidth - PAD * 2);
		int buttons = ROW * 2 + GAP;
		// Same budget as the error card: padding, title space plus 6px, one LINE per wrapped line,
		// padding, then the two buttons (46px).
		int content = PAD + LINE * 2 + 6 + LINE * lines.size() + PAD + buttons;
		// Centred vertically but never closer than 12px to the top, so a long guide pushes the
		// bottom down.
		cardTop = Math.max(12, (height - content) / 2);
		cardBottom = cardTop + content;


		int innerWidth = cardWidth - PAD * 2;
		int buttonTop = cardBottom - PAD - buttons;
		// Only sets the flag that the render pass checks; it opens nothing.
		Button video = Button.builder(Component.literal("Watch the video guide"), b -> said = true)
				.bounds(cardLeft + PAD, buttonTop, innerWidth, ROW).build();

		addRenderableWidget(video);
		addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
				.bounds(cardLeft + PAD, buttonTop + ROW + GAP, innerWidth, ROW).build());
	}

	@Override
	public void removed() {
		MenuAnimation.releaseBlur(this);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
		// card: dark translucent fill with a 1px light edge
		int right = cardLeft + cardWidth;
		gfx.fill(cardLeft, cardTop, right, cardBottom, PANEL);
		gfx.fill(cardLeft, cardTop, right, cardTop + 1, PANEL_EDGE);
		gfx.fill(cardLeft, cardBottom - 1, right, cardBottom, PANEL_EDGE);
		gfx.fill(cardLeft, cardTop, cardLeft + 1, cardBottom, PANEL_EDGE);
		gfx.fill(right - 1, cardTop, right, cardBottom, PANEL_EDGE);

		// Widgets draw after the card fill, so the buttons appear on top of it.
		super.extractRenderState(gfx, mouseX, mouseY, partialTick);

		int cx = width / 2;
		gfx.centeredText(font, getTitle(), cx, cardTop + PAD, HEAD);

		// Text starts one line plus 4px under the title.
		int y = cardTop + PAD + LINE + 4;
		for (FormattedCharSequence line : lines) {
			gfx.text(font, line, cardLeft + PAD, y, BODY, true);
			y += LINE;
		}
		// The note is drawn 2px below the last wrapped line, using the heading colour.
		if (said) {
			gfx.centeredText(font,
					Component.literal("The video guide is coming soon - the written steps above are the whole of it."),
					cx, y + 2, HEAD);
		}
	}
}
