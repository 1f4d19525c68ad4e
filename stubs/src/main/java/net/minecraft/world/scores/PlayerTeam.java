// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: a team whose prefix and suffix wrap its members' names.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component prefix = Component.empty(), suffix = Component.empty();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public Component getPlayerPrefix() {
        return prefix;
    }

    /**
     * Keeps a null prefix; Minecraft's PlayerTeam stores an empty component instead.
     */
    public void setPlayerPrefix(Component prefix) {
        this.prefix = prefix;
    }

    public Component getPlayerSuffix() {
        return suffix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.suffix = suffix;
    }
}
