// Stand-in for Minecraft's net.minecraft.client.gui.screens.worldselection.WorldOpenFlows: creates and enters a new
// singleplayer world (kept in memory; no integrated server is started).
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Enters the new world's first dimension in the settings' game mode; parent is where a failure would return to. */
    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        WorldDimensions created = dimensions.apply(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        // The game shows a progress screen while its integrated server starts and saves the world;
        // here the screen just closes.
        minecraft.gui.setScreen(null);
        minecraft.joinWorld(created.dimensions().getFirst(), settings.gameType(), null);
        System.out.println("[WORLD] " + settings.levelName() + " (" + levelId + ", seed " + options.seed() + ")");
    }
}
