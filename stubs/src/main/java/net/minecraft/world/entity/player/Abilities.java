// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: what the server lets the player do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
