// Stand-in for Minecraft's GuiGraphicsExtractor: paints the GUI straight onto a BufferedImage with Java2D.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.renderer.RenderPipeline;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    /** AWT fonts by style bits (1 bold, 2 italic): monospaced, 6 GUI px per character, caps 7 px tall. */
    private static final java.awt.Font[] FONTS = new java.awt.Font[4];

    static {
        FontRenderContext frc = new FontRenderContext(null, false, false);
        java.awt.Font f = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
        double cap = f.createGlyphVector(frc, "H").getVisualBounds().getHeight();
        f = f.deriveFont((float) (10 * 7 / Math.max(1, cap)));
        double adv = f.getStringBounds("M", frc).getWidth();
        for (int i = 0; i < 4; i++)
            FONTS[i] = f.deriveFont(i).deriveFont(AffineTransform.getScaleInstance(Font.CHAR_WIDTH / adv, 1));
    }

    private final Graphics2D g;
    private final int guiWidth, guiHeight;
    private final double scale;
    private final TextureManager textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(64);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private Font tipFont;
    private List<FormattedCharSequence> tipLines;
    private int tipX, tipY;

    public GuiGraphicsExtractor(BufferedImage canvas, int guiWidth, int guiHeight, TextureManager textures) {
        this.g = canvas.createGraphics();
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.scale = canvas.getWidth() / (double) guiWidth;
        this.textures = textures;
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public Matrix3x2fStack pose() { return pose; }
    /**
     * Both are empty here; in the real class nextStratum starts a new layer drawn over earlier
     * ones, and blurBeforeThisStratum blurs what lies beneath it.
     */
    public void nextStratum() {}
    public void blurBeforeThisStratum() {}

    private void transform() {
        Matrix3x2f m = pose;
        g.setTransform(new AffineTransform(scale * m.m00(), scale * m.m01(), scale * m.m10(), scale * m.m11(),
                scale * m.m20(), scale * m.m21()));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        if (argb >>> 24 == 0) return;
        transform();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }


    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0 || text.length() == 0) return;
        transform();
        if (shadow) run(text, x + 1, y + 1, color, true);
        run(text, x, y, color, false);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        centeredText(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getVisualOrderText(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color, true);
            y += font.lineHeight;
        }
    }

    /** Draws runs of equal style; a style colour replaces the RGB of color, whose alpha is kept. */
    private void run(FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        String s = text.text();
        for (int i = 0, j; i < s.length(); i = j) {
            Style st = text.styleAt(i);
            for (j = i + 1; j < s.length() && text.styleAt(j) == st; j++) ;
            int rgb = st.getColor() != null ? st.getColor() : color & 0xFFFFFF;
            if (shadow) rgb = (rgb >> 2) & 0x3F3F3F;
            g.setColor(new Color((color & 0xFF000000) | rgb, true));
            g.setFont(FONTS[(st.isBold() ? 1 : 0) | (st.isItalic() ? 2 : 0)]);
            int left = x + i * Font.CHAR_WIDTH, w = (j - i) * Font.CHAR_WIDTH;
            g.drawString(s.substring(i, j), (float) left, y + 7f);
            if (st.isUnderlined()) g.fillRect(left, y + 8, w, 1);
            if (st.isStrikethrough()) g.fillRect(left, y + 3, w, 1);
        }
    }


    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(pipeline, id, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, -1);
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture into
     *  (x, y, width, height), multiplied by the ARGB tint. A missing texture draws nothing. */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight, int argb) {
        // The pipeline argument is ignored, so every blit blends source-over; the real class draws
        // with the pipeline it is given.
        AbstractTexture texture = textures.getTexture(id);
        BufferedImage img = texture == null ? null : texture.image();
        int alpha = argb >>> 24;
        if (img == null || alpha == 0 || width <= 0 || height <= 0) return;
        double fx = img.getWidth() / (double) textureWidth, fy = img.getHeight() / (double) textureHeight;
        int sx1 = (int) Math.round(u * fx), sy1 = (int) Math.round(v * fy);
        int sx2 = (int) Math.round((u + regionWidth) * fx), sy2 = (int) Math.round((v + regionHeight) * fy);
        if ((argb & 0xFFFFFF) != 0xFFFFFF) {
            img = tinted(img, sx1, sy1, sx2, sy2, argb);
            sx2 -= sx1;
            sy2 -= sy1;
            sx1 = sy1 = 0;
            if (img == null) return;
        }
        transform();
        Composite old = g.getComposite();
        if (alpha < 255) g.setComposite(AlphaComposite.SrcOver.derive(alpha / 255f));
        g.drawImage(img, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
        g.setComposite(old);
    }

    private static BufferedImage tinted(BufferedImage img, int x1, int y1, int x2, int y2, int argb) {
        x1 = Math.max(0, x1);
        y1 = Math.max(0, y1);
        int w = Math.min(img.getWidth(), x2) - x1, h = Math.min(img.getHeight(), y2) - y1;
        if (w <= 0 || h <= 0) return null;
        int[] px = img.getRGB(x1, y1, w, h, null, 0, w);
        int r = argb >> 16 & 0xFF, gr = argb >> 8 & 0xFF, b = argb & 0xFF;
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = p & 0xFF000000 | ((p >> 16 & 0xFF) * r / 255) << 16 | ((p >> 8 & 0xFF) * gr / 255) << 8 | (p & 0xFF) * b / 255;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        return out;
    }


    /** Clips drawing to (x1, y1)-(x2, y2) under the current pose, inside any enclosing scissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        transform();
        Rectangle r = g.getTransform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds();
        Rectangle outer = scissors.peek();
        scissors.push(outer == null ? r : r.intersection(outer));
        applyClip();
    }

    public void disableScissor() {
        // Popping an empty stack does nothing here; the real scissor stack throws an
        // IllegalStateException on underflow.
        scissors.poll();
        applyClip();
    }

    private void applyClip() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
    }


    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, font.split(text, 170), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tipFont = font;
        tipLines = lines;
        tipX = x;
        tipY = y;
    }

    /** Draws what was deferred this frame (the tooltip), over everything else; call once at the end of a frame. */
    public void extractDeferredElements() {
        if (tipLines == null || tipLines.isEmpty()) return;
        List<FormattedCharSequence> lines = tipLines;
        tipLines = null;
        int w = 0;
        for (FormattedCharSequence l : lines) w = Math.max(w, tipFont.width(l));
        int h = lines.size() * 10 - 2;
        int x = tipX + 12, y = tipY - 12;
        if (x + w + 4 > guiWidth) x = Math.max(4, tipX - 16 - w);
        y = Math.max(4, Math.min(y, guiHeight - h - 4));
        pose.pushMatrix().identity();
        Deque<Rectangle> saved = new ArrayDeque<>(scissors);
        scissors.clear();
        applyClip();
        // Plain fills replace the tooltip background and frame sprites that the real class draws.
        fill(x - 4, y - 4, x + w + 4, y + h + 4, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xFF3A1070);
        fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
        for (FormattedCharSequence l : lines) {
            text(tipFont, l, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
        scissors.addAll(saved);
        applyClip();
        pose.popMatrix();
    }
}
