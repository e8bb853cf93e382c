// Stand-in for Minecraft's ClientLevel: its presence means the player is in a world.
package net.minecraft.client.multiplayer;

public class ClientLevel {}
