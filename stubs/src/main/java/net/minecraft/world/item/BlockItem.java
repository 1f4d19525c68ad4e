// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: an item that places a block (each one a block of its own).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    /**
     * A fresh block per item, where Minecraft keeps the block passed in.
     */
    private final Block block = new Block();

    public BlockItem(int maxStackSize, Rarity rarity) { super(maxStackSize, 0, rarity); }

    public Block getBlock() { return block; }
}
