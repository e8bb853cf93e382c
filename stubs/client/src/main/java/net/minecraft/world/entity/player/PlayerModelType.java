// Stand-in for Minecraft's PlayerModelType: slim (3 px arms) or wide (4 px arms).
package net.minecraft.world.entity.player;

public enum PlayerModelType { SLIM, WIDE }
