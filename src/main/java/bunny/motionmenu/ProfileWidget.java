/*
 * Draws the signed-in player's skin face and name as a bordered, clickable panel that is hidden
 * while the style screen is open. The constructor sizes the panel from the name's font width. Each
 * draw shifts the pose by the corner intro offset, draws the panel, a divider, the face and hat
 * layers, then the name, and restores the pose. A click runs the supplied action.
 */
package bunny.motionmenu;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * The player's head and username as a clickable panel in the menu.
 */
public class ProfileWidget extends AbstractWidget {
    /**
     * Width of the face column; the one-pixel divider sits just right of it.
     */
    private static final int HEAD = 22;
    /**
     * The 8px skin face is drawn stretched to this size.
     */
    private static final int FACE = 18;
    private static final int SKIN_SIZE = 64;
    private static final int SKIN_FACE = 8;
    private static final int PAD = 6;
    private static final int HEIGHT = 20;

    private final Supplier<PlayerSkin> skin;
    private final Runnable action;
    private final String username;

    public ProfileWidget(int x, int y, Runnable action) {
        // width()/username() are static, so they can size the widget before the
        // fields they feed (skin, username) are assigned.
        super(x, y, width(), HEIGHT, Component.literal(username()));
        Minecraft minecraft = Minecraft.getInstance();
        // Kept as a supplier and read on every draw, not fetched once.
        this.skin = minecraft.getSkinManager().createLookup(
                minecraft.getGameProfile(), true);
        this.action = action;
        this.username = username();
    }

    private static String username() {
        return Minecraft.getInstance().getUser().getName();
    }

    private static int width() {
        // Must match the text layout in the draw; with a name 40px wide this gives 22 + 1 + 6 + 40
        // + 6 = 75.
        return HEAD + 1 + PAD + Minecraft.getInstance().font.width(username()) + PAD;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Hidden while the style screen is open.
        if (Minecraft.getInstance().gui.screen() instanceof MenuStyleScreen) {
            // The hand cursor is released here too, so it does not stay set while the panel is
            // hidden.
            CursorHint.hand(this, false);
            // Returns before the pose push, so there is nothing to pop.
            return;
        }
        // Enters from the configured corner direction.
        float intro = MenuIntro.progress(MenuIntro.stagger(1));
        // Every path past this point reaches the pop, keeping the translation off later widgets.
        gfx.pose().pushMatrix();
        gfx.pose().translate(
                MenuIntro.offsetX(MenuConfig.get().cornerFrom, intro),
                MenuIntro.offsetY(MenuConfig.get().cornerFrom, intro));

        int x = getX();
        int y = getY();
        int right = x + getWidth();
        int bottom = y + HEIGHT;
        // Focus counts for the highlight, but the cursor hint below follows only mouse hover.
        boolean hovered = isHoveredOrFocused();
        CursorHint.hand(this, isHovered());

        // Panel with a divider between the face and the name.
        FlatStyle.panel(gfx, x, y, right, bottom, true, hovered, false);
        gfx.fill(x + HEAD, y + 1, x + HEAD + 1, bottom - 1,
                FlatStyle.edge(true, hovered, false));

        // The 8px face sits at (8,8) of the skin and the hat layer at (40,8); the
        // skin texture is 64px.
        Identifier texture = skin.get().body().texturePath();
        int faceX = x + 2;
        int faceY = y + 1;
        gfx.blit(RenderPipelines.GUI_TEXTURED, texture, faceX, faceY, 8.0F, 8.0F, FACE, FACE,
                SKIN_FACE, SKIN_FACE, SKIN_SIZE, SKIN_SIZE);
        // Drawn after the face so the hat layer overlays it.
        gfx.blit(RenderPipelines.GUI_TEXTURED, texture, faceX, faceY, 40.0F, 8.0F, FACE, FACE,
                SKIN_FACE, SKIN_FACE, SKIN_SIZE, SKIN_SIZE);

        // Starts one PAD past the divider, the same spacing that width() budgets.
        gfx.text(Minecraft.getInstance().font, Component.literal(username),
                x + HEAD + 1 + PAD, y + 6, FlatStyle.text(true), true);
        gfx.pose().popMatrix();
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        action.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
