// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos: the x/z of a 16x16 column of blocks.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
