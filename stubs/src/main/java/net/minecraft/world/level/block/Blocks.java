// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the block constants the mod and the level use.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
}
