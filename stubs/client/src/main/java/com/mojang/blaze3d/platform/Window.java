// Stand-in for Minecraft's Window: no native window (handle 0), only the GUI size.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiWidth, guiHeight;

    public Window(int guiWidth, int guiHeight) { setGuiSize(guiWidth, guiHeight); }

    public long handle() { return 0L; }
    public int getGuiScaledWidth() { return guiWidth; }
    public int getGuiScaledHeight() { return guiHeight; }
    public int getWidth() { return guiWidth * 2; }
    public int getHeight() { return guiHeight * 2; }
    public void setGuiSize(int w, int h) { guiWidth = w; guiHeight = h; }
}
