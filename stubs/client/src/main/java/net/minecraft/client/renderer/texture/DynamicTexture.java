// Stand-in for Minecraft's DynamicTexture: a NativeImage whose last uploaded copy is what gets drawn.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private volatile BufferedImage uploaded;

    public DynamicTexture(String label, int width, int height, boolean clear) { this(label, new NativeImage(width, height, clear)); }

    public DynamicTexture(String label, NativeImage image) {
        this.pixels = image;
        upload();
    }

    public NativeImage getPixels() { return pixels; }
    public void setPixels(NativeImage image) { this.pixels = image; }

    /**
     * Copies the pixels into a Java image that blit draws later, whereas Minecraft uploads them to
     * a GPU texture.
     */
    public void upload() {
        if (pixels == null) return;
        BufferedImage src = pixels.image(), dst = uploaded;
        if (dst == null || dst.getWidth() != src.getWidth() || dst.getHeight() != src.getHeight())
            dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int[] from = ((DataBufferInt) src.getRaster().getDataBuffer()).getData();
        int[] to = ((DataBufferInt) dst.getRaster().getDataBuffer()).getData();
        System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        uploaded = dst;
    }

    @Override
    public BufferedImage image() { return uploaded; }
}
