// Stand-in for Minecraft's net.minecraft.world.phys.EntityHitResult: the entity a use or attack aims at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity entity) {
}
