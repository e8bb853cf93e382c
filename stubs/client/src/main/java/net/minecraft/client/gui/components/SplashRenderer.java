// Stand-in for Minecraft's SplashRenderer: the tilted, pulsing yellow splash line by the logo's right side.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class SplashRenderer {
    private final String splash;

    public SplashRenderer(String splash) { this.splash = splash; }

    public void extractRenderState(GuiGraphicsExtractor g, int screenWidth, Font font, float alpha) {
        int a = Math.round(Math.max(0, Math.min(1, alpha)) * 255) << 24;
        if (a == 0) return;
        float pulse = 1.8f - (float) Math.abs(Math.sin(System.currentTimeMillis() % 1000L / 1000f * Math.PI * 2)) * 0.1f;
        pulse = pulse * 100f / (font.width(splash) + 32);
        g.pose().pushMatrix();
        g.pose().translate(screenWidth / 2f + 123, 69);
        g.pose().rotate((float) Math.toRadians(-20));
        g.pose().scale(pulse, pulse);
        g.centeredText(font, splash, 0, -8, a | 0xFFFF00);
        g.pose().popMatrix();
    }
}
