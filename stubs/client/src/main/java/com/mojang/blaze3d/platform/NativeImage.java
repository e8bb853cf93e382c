// Stand-in for Minecraft's NativeImage: an ARGB pixel buffer, here a Java2D BufferedImage (TYPE_INT_ARGB).
package com.mojang.blaze3d.platform;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    /**
     * The clear flag is ignored, since a new BufferedImage always starts fully transparent, and a
     * size below 1 becomes 1, while Minecraft's NativeImage refuses a size that is not positive.
     */
    public NativeImage(int width, int height, boolean clear) {
        this(new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage read(byte[] bytes) throws IOException { return read(new ByteArrayInputStream(bytes)); }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage src = ImageIO.read(in);
        if (src == null) throw new IOException("Not a readable image");
        if (src.getType() == BufferedImage.TYPE_INT_ARGB) return new NativeImage(src);
        NativeImage out = new NativeImage(src.getWidth(), src.getHeight(), false);
        Graphics2D g = out.image.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return out;
    }

    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    public int getPixel(int x, int y) { return image.getRGB(x, y); }
    public void setPixel(int x, int y, int argb) { image.setRGB(x, y, argb); }

    public void copyFrom(NativeImage other) {
        int w = Math.min(getWidth(), other.getWidth()), h = Math.min(getHeight(), other.getHeight());
        image.setRGB(0, 0, w, h, other.image.getRGB(0, 0, w, h, null, 0, w), 0, w);
    }

    /** Scales the region (x, y, w, h) of this image onto the whole of dest. */
    public void resizeSubRectTo(int x, int y, int w, int h, NativeImage dest) {
        Graphics2D g = dest.image.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, dest.getWidth(), dest.getHeight(), x, y, x + w, y + h, null);
        g.dispose();
    }

    public BufferedImage image() { return image; }

    /**
     * Does nothing here, while Minecraft's NativeImage frees its native pixel memory on close.
     */
    @Override
    public void close() {}
}
