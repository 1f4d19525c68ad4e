// Stand-in for Minecraft's net.minecraft.world.level.levelgen.presets.WorldPresets: the dimension sets new worlds start from.
package net.minecraft.world.level.levelgen.presets;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {}

    /** The plain overworld-only set that test worlds use. */
    public static WorldDimensions createTestWorldDimensions(HolderLookup.Provider registries) {
        return new WorldDimensions(List.of("minecraft:overworld"));
    }
}
