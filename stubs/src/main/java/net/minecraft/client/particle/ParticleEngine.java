// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: the level's live particles; new ones wait in a
// queue and join on the next tick.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final Queue<Particle> added = new ArrayDeque<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        clearParticles();
    }

    public void add(Particle particle) {
        added.add(particle);
    }

    /** A particle of the given kind at x/y/z moving by dx/dy/dz per tick; null without a level. */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        if (level == null) return null;
        // The options are ignored, so every kind gives the same plain particle, where Minecraft
        // builds one through the type's registered provider.
        Particle particle = new Particle(level, x, y, z, dx, dy, dz);
        add(particle);
        return particle;
    }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
        while (!added.isEmpty()) particles.add(added.poll());
    }

    public String countParticles() {
        return String.valueOf(particles.size());
    }

    public void clearParticles() {
        particles.clear();
        added.clear();
    }
}
