// Stand-in for Minecraft's EntityModelSet: the baked entity models (none are needed for flat drawing).
package net.minecraft.client.model.geom;

public class EntityModelSet {}
