// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: one state of a block (blocks here have a single state).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean is(Block other) { return block == other; }
}
