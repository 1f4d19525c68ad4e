// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: the blocks and block entities of one 16x16 column.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the state and returns the one it replaced. Air is stored as no entry. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        // Returns the old state even when unchanged; Minecraft's LevelChunk then returns null.
        BlockState old = state.is(Blocks.AIR) ? blocks.remove(pos) : blocks.put(pos.immutable(), state);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    /** Block entities by position; the server hands in signs by putting them here. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
