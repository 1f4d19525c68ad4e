// Stand-in for Minecraft's net.minecraft.world.scores.ScoreHolder: who a score belongs to (a player or a sidebar line).
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public interface ScoreHolder {
    String getScoreboardName();

    /** The name shown instead of the scoreboard name, or null. */
    default Component getDisplayName() {
        return null;
    }

    static ScoreHolder forNameOnly(String name) {
        return () -> name;
    }
}
