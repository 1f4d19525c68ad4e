// Stand-in for Minecraft's net.minecraft.world.inventory.AnvilMenu: the input, addition and result slots, then the player's 36.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class AnvilMenu extends AbstractContainerMenu {
    public AnvilMenu(int containerId, Inventory inventory) {
        super(containerId, 3, 2);
        SimpleContainer slots = new SimpleContainer(3);
        addSlot(new Slot(slots, 0, 27, 47));
        addSlot(new Slot(slots, 1, 76, 47));
        // Never computes a result and accepts placed items, unlike Minecraft's output slot.
        addSlot(new Slot(slots, 2, 134, 47));
        addStandardInventorySlots(inventory, 8, 84);
    }
}
