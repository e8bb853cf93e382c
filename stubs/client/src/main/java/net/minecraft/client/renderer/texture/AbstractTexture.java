// Stand-in for Minecraft's AbstractTexture: a texture the painter can draw, as a BufferedImage.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture implements AutoCloseable {
    /** The pixels drawn by blit (null when there are none). */
    public abstract BufferedImage image();

    @Override
    public void close() {}
}
