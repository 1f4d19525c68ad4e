// Stand-in for Minecraft's net.minecraft.world.scores.Objective: a named score list with a display title.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class Objective {
    private final String name;
    private final Component displayName;

    public Objective(String name, Component displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
