// Stand-in for Minecraft's RenderPipeline: only a name; the Java2D painter draws every pipeline alike.
package net.minecraft.client.renderer;

public record RenderPipeline(String name) {}
