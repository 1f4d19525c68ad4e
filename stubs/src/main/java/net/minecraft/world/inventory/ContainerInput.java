// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerInput: the kind of click on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    /**
     * Lacks Minecraft's CLONE, QUICK_CRAFT and PICKUP_ALL.
     */
    PICKUP, QUICK_MOVE, SWAP, THROW
}
