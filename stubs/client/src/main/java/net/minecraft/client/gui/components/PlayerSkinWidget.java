// Stand-in for Minecraft's PlayerSkinWidget: a flat front view of the player from the skin texture, cape beside it.
package net.minecraft.client.gui.components;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerSkinWidget extends AbstractWidget {
    private final Supplier<PlayerSkin> skin;

    /**
     * The model set is ignored and the figure is a flat front view; the real widget renders a 3D
     * player model that turns when dragged with the mouse.
     */
    public PlayerSkinWidget(int width, int height, EntityModelSet models, Supplier<PlayerSkin> skin) {
        super(0, 0, width, height, Component.empty());
        this.skin = skin;
    }

    private static BufferedImage image(Identifier id) {
        AbstractTexture t = id == null ? null : Minecraft.getInstance().getTextureManager().getTexture(id);
        return t == null ? null : t.image();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        PlayerSkin s = skin.get();
        if (s == null || s.body() == null) return;
        Identifier body = s.body().texturePath(), cape = s.cape() == null ? null : s.cape().texturePath();
        BufferedImage skinImg = image(body), capeImg = image(cape);
        if (skinImg == null) return;
        boolean legacy = skinImg.getHeight() * 2 == skinImg.getWidth(); // old 64x32 skins: no left limbs
        int th = legacy ? 32 : 64, arm = s.model() == PlayerModelType.SLIM ? 3 : 4;
        int figW = 8 + 2 * arm, totalW = figW + (capeImg != null ? 12 : 0);
        float k = Math.min(getWidth() / (float) totalW, getHeight() / 32f);
        g.pose().pushMatrix();
        g.pose().translate(getX() + (getWidth() - totalW * k) / 2, getY() + (getHeight() - 32 * k) / 2);
        g.pose().scale(k, k);
        part(g, body, th, 8, 8, 8, 8, arm, 0);           // head
        part(g, body, th, 40, 8, 8, 8, arm, 0);          // hat
        part(g, body, th, 20, 20, 8, 12, arm, 8);        // body
        part(g, body, th, 44, 20, arm, 12, 0, 8);        // right arm
        part(g, body, th, legacy ? 44 : 36, legacy ? 20 : 52, arm, 12, arm + 8, 8); // left arm
        part(g, body, th, 4, 20, 4, 12, arm, 20);        // right leg
        part(g, body, th, legacy ? 4 : 20, legacy ? 20 : 52, 4, 12, arm + 4, 20); // left leg
        if (capeImg != null) {
            int tw = Math.min(64, capeImg.getWidth());
            g.blit(RenderPipelines.GUI_TEXTURED, cape, figW + 2, 8, 1, 1, 10, 16, 10, 16, tw, tw * capeImg.getHeight() / capeImg.getWidth());
        }
        g.pose().popMatrix();
    }

    private static void part(GuiGraphicsExtractor g, Identifier tex, int th, int u, int v, int w, int h, int x, int y) {
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, u, v, w, h, w, h, 64, th);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
