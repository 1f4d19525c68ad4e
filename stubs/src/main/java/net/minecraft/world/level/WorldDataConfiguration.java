// Stand-in for Minecraft's net.minecraft.world.level.WorldDataConfiguration: the data packs a world uses (the default set).
package net.minecraft.world.level;

import java.util.List;

public record WorldDataConfiguration(List<String> enabledPacks) {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration(List.of("vanilla"));
}
