// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: an item that places a block.
package net.minecraft.world.item;

public class BlockItem extends Item {
    public BlockItem(int maxStackSize, Rarity rarity) { super(maxStackSize, 0, rarity); }
}
