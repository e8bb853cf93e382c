package bunny.motionmenu;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A text menu entry that brightens and slides along when hovered or focused,
 * and slides a little further for a moment when clicked.
 */
public class MenuTextButton extends AbstractWidget {
    /**
     * Fraction of the remaining distance covered per millisecond. A 16 ms frame covers 0.288 of
     * it; a gap of about 56 ms or more jumps straight to the target.
     */
    private static final float EASE_PER_MS = 0.018f;
    /** How far a click pushes past the hover position before animating back. */
    private static final int PRESS_EXTRA = 4;
    /**
     * Extra slack around the text that counts as hovering, so the entry slides the
     * moment the cursor approaches instead of only once it is on the letters.
     */
    private static final int HIT_PAD = 28;

    private final Font font;
    private final Runnable action;
    private final int hoverColour;
    private final int idleColour;
    private final int introDelay;
    private final int textX;
    /** Which way is away: left-aligned panels slide right, right-aligned slide left. */
    private final int slideSign;

    private float slide;
    /**
     * Starts at construction, so the first render eases over the time since then.
     */
    private long lastRender = System.currentTimeMillis();

    /** Until this time, the entry slides further along to confirm a click. */
    private long pressedUntil;

    public MenuTextButton(Font font, int textX, int y, Component label, int hoverColour, int idleColour, int introIndex,
            MenuConfig.Align align, Runnable action) {
        // The hit box starts 14 px left of the text and is 28 px wider than it, so the slack is 14
        // px on each side; the height is 12.
        super(textX - 14, y, font.width(label) + HIT_PAD, 12, label);
        this.font = font;
        this.textX = textX;
        this.action = action;
        this.hoverColour = hoverColour;
        this.idleColour = idleColour;
        this.introDelay = MenuIntro.stagger(introIndex);
        // CENTER slides the same way as LEFT.
        this.slideSign = align == MenuConfig.Align.RIGHT ? -1 : 1;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        MenuConfig config = MenuConfig.get();
        long now = System.currentTimeMillis();
        float target;
        if (now < pressedUntil) {
            // A click beats hover: it pushes PRESS_EXTRA past the hover slide.
            target = config.hoverSlide + PRESS_EXTRA;
        } else if (isHoveredOrFocused()) {
            target = config.hoverSlide;
        } else {
            target = 0f;
        }
        // Capped at 1 so a long gap between renders cannot overshoot the target.
        float step = Math.min(1f, (now - lastRender) * EASE_PER_MS);
        slide += (target - slide) * step;
        lastRender = now;

        float intro = MenuIntro.progress(introDelay);
        int x = textX + Math.round(slide * slideSign + MenuIntro.offsetX(config.menuFrom, intro));
        int y = getY() + 2 + Math.round(MenuIntro.offsetY(config.menuFrom, intro));

        int colour = isHoveredOrFocused() ? hoverColour : idleColour;
        gfx.text(font, getMessage(), x, y, MenuIntro.fade(colour, intro), true);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The press window starts before the action runs; it lasts 100 ms.
        pressedUntil = System.currentTimeMillis() + 100L;
        action.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
