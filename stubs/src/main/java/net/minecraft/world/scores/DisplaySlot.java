// Stand-in for Minecraft's net.minecraft.world.scores.DisplaySlot: where an objective is shown (the sidebar).
package net.minecraft.world.scores;

/**
 * Minecraft's DisplaySlot also has LIST, BELOW_NAME and team sidebar slots.
 */
public enum DisplaySlot {
    SIDEBAR
}
