// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen: a shulker box's 27 slots above
// the player's inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ShulkerBoxScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public ShulkerBoxScreen(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageHeight = 167;
        inventoryLabelY = imageHeight - 94;
    }
}
