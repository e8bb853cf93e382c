/*
 * A yes/no dialog screen that draws a centred card holding a title, a wrapped question and two
 * buttons, and reports the answer through a BooleanConsumer. Every exit reports to the consumer:
 * either button, a click outside the card, or onClose. The dialog never changes screens itself, so
 * the callback has to. Confirm buttons of dangerous dialogs are added to a static weak set, which
 * other code can query through isDangerous.
 */
package bunny.motionmenu;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

// A small yes/no dialog. A dangerous one marks its confirm button as dangerous.
public class ConfirmDialog extends Screen {

    // Buttons that confirm something destructive; held weakly so closed dialogs do not linger.
    private static final Set<Object> DANGEROUS =
            Collections.newSetFromMap(new WeakHashMap<>());

    public static boolean isDangerous(Object button) {
        // Membership follows the WeakHashMap rules, so it uses the button's equals and hashCode.
        return DANGEROUS.contains(button);
    }

    // For buttons made outside this dialog.
    public static void markDangerous(Object button) {
        DANGEROUS.add(button);
    }

    private static final int CARD_WIDTH = 320;
    private static final int PAD = 16;
    private static final int ROW = 20;

    private static final int PANEL = 0xB3000000;
    private static final int PANEL_EDGE = 0x59FFFFFF;
    private static final int BODY = 0xFFD0D0D0;

    private final Screen parent;
    private final BooleanConsumer answer;
    private final Component question;
    private final Component yes;
    private final Component no;
    private final boolean danger;

    private int cardLeft;
    private int cardTop;
    private int cardBottom;
    private int cardWidth;

    private static final int BLUR = 12;
    private static final int DIM = 50;

    public ConfirmDialog(Screen parent, Component title, Component question, Component yes, Component no, boolean danger, BooleanConsumer answer) {
        super(title);

        this.parent = parent;
        this.question = question;
        this.yes = yes;
        this.no = no;
        this.danger = danger;
        this.answer = answer;
    }

    /**
     * Builds a dangerous dialog whose second button uses the standard Cancel text.
     */
    public static ConfirmDialog danger(Screen parent, String title, String question, String yes, BooleanConsumer answer) {
        return new ConfirmDialog(parent, Component.literal(title), Component.literal(question),
                Component.literal(yes), CommonComponents.GUI_CANCEL, true, answer);
    }

    @Override
    protected void init() {
        MenuAnimation.requestBlur(this, BLUR, DIM);

        // The card is at most 320 wide and shrinks on narrow screens to leave 20 pixels on each
        // side.
        cardWidth = Math.min(CARD_WIDTH, this.width - 40);
        cardLeft = (this.width - cardWidth) / 2;

        int textHeight = font.wordWrapHeight(question, cardWidth - PAD * 2);
        // Padding above and below, 12 for the title, the wrapped text, a 14 pixel gap, then the
        // button row. With 18 pixels of text the card is 32 + 12 + 18 + 14 + 20 = 96 high.
        int cardHeight = PAD * 2 + 12 + textHeight + 14 + ROW;
        cardTop = (this.height - cardHeight) / 2;
        cardBottom = cardTop + cardHeight;

        // Confirm on the left, the other answer on the right.
        int columnWidth = (cardWidth - PAD * 2 - 6) / 2;
        int rowY = cardBottom - PAD - ROW;

        Button confirm = Button.builder(yes, btn -> answer(true))
                .bounds(cardLeft + PAD, rowY, columnWidth, ROW).build();
        if (danger) {
            // Marked before it is added, so the set holds the button from its first frame.
            markDangerous(confirm);
        }
        addRenderableWidget(confirm);
        addRenderableWidget(Button.builder(no, btn -> answer(false))
                .bounds(cardLeft + PAD + columnWidth + 6, rowY, cardWidth - PAD * 2 - columnWidth - 6, ROW).build());
    }

    private void answer(boolean confirmed) {
        answer.accept(confirmed);
    }

    // Clicking outside the card cancels.
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }

        boolean inside = event.x() >= cardLeft && event.x() < cardLeft + cardWidth
                && event.y() >= cardTop && event.y() < cardBottom;

        if (!inside) {
            // Counts as a refusal and consumes the click.
            answer(false);

            return true;
        }

        // A click inside the card but not on a button is left unhandled.
        return false;
    }

    @Override
    public void removed() {
        MenuAnimation.releaseBlur(this);
    }

    @Override
    public void onClose() {
        // Escape and any other close go through here and report false.
        answer(false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Panel with a 1px outline.
        int right = cardLeft + cardWidth;

        // The panel is drawn before super so the buttons sit on top of it. The title and question
        // follow.
        gfx.fill(cardLeft, cardTop, right, cardBottom, PANEL);

        gfx.fill(cardLeft, cardTop, right, cardTop + 1, PANEL_EDGE);
        gfx.fill(cardLeft, cardBottom - 1, right, cardBottom, PANEL_EDGE);
        gfx.fill(cardLeft, cardTop, cardLeft + 1, cardBottom, PANEL_EDGE);
        gfx.fill(right - 1, cardTop, right, cardBottom, PANEL_EDGE);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);

        gfx.centeredText(font, getTitle(), this.width / 2, cardTop + PAD, 0xFFFFFFFF);

        // The question starts 14 pixels below the title, and each wrapped line moves down 10.
        int y = cardTop + PAD + 14;

        for (FormattedCharSequence line : font.split(question, cardWidth - PAD * 2)) {
            gfx.centeredText(font, line, this.width / 2, y, BODY);
            y += 10;
        }
    }

    public Screen parent() {
        // Exposed for other code. The dialog itself never uses it to go back.
        return parent;
    }
}
