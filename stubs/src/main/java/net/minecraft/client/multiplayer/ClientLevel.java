// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the world as the client holds it (blocks and
// block entities in chunks, the scoreboard) and the block-break particles it spawns.
package net.minecraft.client.multiplayer;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    public final String dimension;
    private final ParticleEngine particles;
    private final ClientChunkCache chunkSource = new ClientChunkCache();
    private final Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(RegistryAccess registryAccess, String dimension, ParticleEngine particles) {
        super(registryAccess);
        this.dimension = dimension;
        this.particles = particles;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Returns whether the block changed. The update flags do not matter on the client. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true).setBlockState(pos, state) != state;
    }

    /** A broken block bursts into 4x4x4 particles flying out from its centre. */
    public void addDestroyBlockEffect(BlockPos pos, BlockState state) {
        if (state.is(Blocks.AIR)) return;
        // Always 4x4x4 particles here; Minecraft scales the count to the size of each box in the
        // block's shape.
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                for (int k = 0; k < 4; k++) {
                    double dx = (i + 0.5) / 4, dy = (j + 0.5) / 4, dz = (k + 0.5) / 4;
                    particles.add(new Particle(this, pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz,
                            (dx - 0.5) / 4, (dy - 0.5) / 4, (dz - 0.5) / 4));
                }
    }

    /** A block being mined chips one particle off the face that is hit. */
    public void addBreakingBlockEffects(BlockPos pos, Direction side, boolean flag) {
        if (getBlockState(pos).is(Blocks.AIR)) return;
        // Always just off the centre of the face; Minecraft picks a random point on that face
        // within the block's shape.
        double x = 0.5, y = 0.5, z = 0.5;
        switch (side) {
            case DOWN -> y = -0.05;
            case UP -> y = 1.05;
            case NORTH -> z = -0.05;
            case SOUTH -> z = 1.05;
            case WEST -> x = -0.05;
            case EAST -> x = 1.05;
        }
        particles.add(new Particle(this, pos.getX() + x, pos.getY() + y, pos.getZ() + z, 0, 0, 0));
    }
}
