// Stand-in for Minecraft's net.minecraft.world.level.GameType: the game mode a player is in.
package net.minecraft.world.level;

/**
 * Minecraft's GameType also has ADVENTURE.
 */
public enum GameType {
    SURVIVAL, CREATIVE, SPECTATOR
}
