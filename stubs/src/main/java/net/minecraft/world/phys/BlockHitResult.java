// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult: the block face a use or attack aims at.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos) {
}
