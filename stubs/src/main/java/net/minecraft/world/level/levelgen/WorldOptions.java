// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldOptions: seed and generation switches of a new world.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
