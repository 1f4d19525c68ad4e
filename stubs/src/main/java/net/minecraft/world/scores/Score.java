// Stand-in for Minecraft's net.minecraft.world.scores.Score: one holder's value in one objective.
package net.minecraft.world.scores;

public class Score implements ReadOnlyScoreInfo {
    private int value;

    @Override
    public int value() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
