// Stand-in for Minecraft's RenderPipelines: the pipeline constants the GUI passes to blit.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");

    private RenderPipelines() {}
}
