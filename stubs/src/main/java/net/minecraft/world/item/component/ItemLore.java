// Stand-in for Minecraft's net.minecraft.world.item.component.ItemLore: the extra tooltip lines of an item.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * Minecraft's ItemLore also keeps styledLines.
 */
public record ItemLore(List<Component> lines) {
    public ItemLore { lines = List.copyOf(lines); }
}
