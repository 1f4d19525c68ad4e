// Stand-in for Minecraft's net.minecraft.client.particle.Particle: a point that drifts for a number of ticks, then dies.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class Particle {
    protected final ClientLevel level;
    protected double x, y, z, xd, yd, zd;
    protected int age, lifetime = 20;

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        // A straight-line drift only; Minecraft's particles also fall by gravity and slow by
        // friction.
        age++;
        x += xd;
        y += yd;
        z += zd;
    }

    public boolean isAlive() {
        return age < lifetime;
    }
}
