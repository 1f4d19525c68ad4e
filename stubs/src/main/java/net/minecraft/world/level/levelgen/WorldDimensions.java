// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldDimensions: the dimensions a new world has.
package net.minecraft.world.level.levelgen;

import java.util.List;

public record WorldDimensions(List<String> dimensions) {
}
