// Stand-in for Minecraft's net.minecraft.world.scores.ReadOnlyScoreInfo: a score as read.
package net.minecraft.world.scores;

public interface ReadOnlyScoreInfo {
    int value();
}
