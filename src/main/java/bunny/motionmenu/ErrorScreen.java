/*
 * Shows an error card over a blurred backdrop, with a title, a wrapped message and two stacked
 * buttons. The static factories build the message text and supply a fallback when the reason is
 * missing. init wraps that text once, sizes the card from the line count and places the buttons.
 * The render pass then draws from those cached lines and bounds. One button opens a SolutionScreen
 * for the supplied solution, and Close returns to the parent screen.
 */
package bunny.motionmenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A dismissable error card with a small button that opens the tabbed {@link SolutionScreen}. */
public class ErrorScreen extends Screen {

	private static final int CARD_WIDTH = 380;
	private static final int PAD = 16;
	private static final int ROW = 20;
	private static final int GAP = 6;
	private static final int LINE = 10;
	private static final int BLUR = 12;
	private static final int DIM = 55;

	private static final int PANEL = 0xCC000000;
	private static final int PANEL_EDGE = 0x59FFFFFF;
	private static final int BODY = 0xFFD0D0D0;
	private static final int BAD = 0xFFFF6B6B;

	private final Screen parent;
	private final Component message;
	private final SolutionScreen.Solution solution;

	private List<FormattedCharSequence> lines = List.of();
	private int cardLeft, cardTop, cardWidth, cardBottom;

	public ErrorScreen(Screen parent, String title, String message, SolutionScreen.Solution solution) {
		super(Component.literal(title));
		this.parent = parent;
		this.message = Component.literal(message);
		this.solution = solution;
	}

	/** A background import failed; the solution is the decoder fix (and the file name goes in the text). */
	public static ErrorScreen importFailed(Screen parent, String fileName, String reason) {
		// A null or blank reason falls back to a generic sentence, so the text always names a
		// cause.
		String detail = reason != null && !reason.isBlank() ? reason : "The file could not be read.";
		String text = "\"" + fileName + "\" could not be imported.\n\nThis happened because: " + detail;
		// Import failures are always paired with the decoder solution.
		return new ErrorScreen(parent, "Import failed", text, SolutionScreen.decoder());
	}

	/** Something went wrong; the message says what failed, with the given solution behind the button. */
	public static ErrorScreen failed(Screen parent, String what, String reason, SolutionScreen.Solution solution) {
		// Same fallback rule as importFailed, with a different default cause; the caller picks the
		// solution.
		String detail = reason != null && !reason.isBlank() ? reason : "the file system refused.";
		return new ErrorScreen(parent, "Something went wrong", what + "\n\nThis happened because: " + detail, solution);
	}

	@Override
	protected void init() {
		MenuAnimation.requestBlur(this, BLUR, DIM);
		cardWidth = Math.min(CARD_WIDTH, width - 40);
		cardLeft = (width - cardWidth) / 2;

		// Wrapped once to the inner width; the line count sets the card height, and the same list
		// is drawn on every frame.
		lines = font.split(message, cardWidth - PAD * 2);
		int buttons = ROW * 2 + GAP;
		// Padding, title space plus 6px, one LINE per wrapped line, padding, then both buttons;
		// e.g. 3 lines give 16+20+6+30+16+46 = 134.
		int content = PAD + LINE * 2 + 6 + LINE * lines.size() + PAD + buttons;
		// Centred vertically but never closer than 20px to the top, so a long message grows the
		// card downward instead.
		cardTop = Math.max(20, (height - content) / 2);
		cardBottom = cardTop + content;

		int innerWidth = cardWidth - PAD * 2;
		// The buttons stack at the bottom of the card: the solution button first, then Close one
		// ROW plus GAP below it.
		int buttonTop = cardBottom - PAD - buttons;
		// Passes this screen as the SolutionScreen's parent.
		addRenderableWidget(Button.builder(Component.literal("What's the solution?"),
				b -> minecraft.gui.setScreen(new SolutionScreen(this, solution)))
				.bounds(cardLeft + PAD, buttonTop, innerWidth, ROW).build());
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
		int right = cardLeft + cardWidth;
		// card: dark translucent fill with a 1px light edge
		gfx.fill(cardLeft, cardTop, right, cardBottom, PANEL);
		gfx.fill(cardLeft, cardTop, right, cardTop + 1, PANEL_EDGE);
		gfx.fill(cardLeft, cardBottom - 1, right, cardBottom, PANEL_EDGE);
		gfx.fill(cardLeft, cardTop, cardLeft + 1, cardBottom, PANEL_EDGE);
		gfx.fill(right - 1, cardTop, right, cardBottom, PANEL_EDGE);

		super.extractRenderState(gfx, mouseX, mouseY, partialTick);

		int cx = width / 2;
		// Title in the error colour, centred at the top padding.
		gfx.centeredText(font, getTitle(), cx, cardTop + PAD, BAD);

		// Body starts one line plus 4px below the title and steps down by LINE for each wrapped
		// line.
		int y = cardTop + PAD + LINE + 4;
		for (FormattedCharSequence line : lines) {
			gfx.text(font, line, cardLeft + PAD, y, BODY, true);
			y += LINE;
		}
	}
}
