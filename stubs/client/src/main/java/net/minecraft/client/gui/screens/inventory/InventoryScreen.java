// Stand-in for Minecraft's InventoryScreen: the player's inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

public class InventoryScreen extends AbstractContainerScreen<InventoryScreen.InventoryMenu> {
    public static final class InventoryMenu {}

    /**
     * Unlike Minecraft's InventoryScreen, this takes no Player.
     */
    public InventoryScreen() { super(new InventoryMenu(), Component.literal("Crafting")); }
}
