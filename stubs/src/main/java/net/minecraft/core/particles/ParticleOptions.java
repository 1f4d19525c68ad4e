// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: what a particle to spawn looks like.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
