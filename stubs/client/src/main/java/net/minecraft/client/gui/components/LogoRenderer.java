// Stand-in for Minecraft's LogoRenderer: a plain blocky "MINECRAFT" wordmark, 256 wide, centred on the screen.
package net.minecraft.client.gui.components;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class LogoRenderer {
    public static final int LOGO_WIDTH = 256, LOGO_HEIGHT = 44, DEFAULT_HEIGHT_OFFSET = 30;
    private static final Component LOGO = Component.literal("MINECRAFT").withStyle(ChatFormatting.BOLD);

    public LogoRenderer(boolean keepLogoThroughFade) {}

    public void extractRenderState(GuiGraphicsExtractor g, int screenWidth, float alpha) {
        extractRenderState(g, screenWidth, alpha, DEFAULT_HEIGHT_OFFSET);
    }

    /**
     * Draws two offset copies of bold text instead of the real logo texture, and adds no edition
     * badge beneath it as the real one does.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int screenWidth, float alpha, int top) {
        int a = Math.round(Math.max(0, Math.min(1, alpha)) * 255) << 24;
        if (a == 0) return;
        float sx = 240f / 54, sy = 40f / 8;
        g.pose().pushMatrix();
        g.pose().translate(screenWidth / 2f - 120, top + 2);
        g.pose().scale(sx, sy);
        var font = Minecraft.getInstance().font;
        g.text(font, LOGO, 0, 0, a | 0x303030, false);
        g.pose().translate(-1f / sx, -1f / sy);
        g.text(font, LOGO, 0, 0, a | 0xC8C8C8, false);
        g.pose().popMatrix();
    }
}
