// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle type without options, named by id.
package net.minecraft.core.particles;

public record SimpleParticleType(String id) implements ParticleOptions {
}
