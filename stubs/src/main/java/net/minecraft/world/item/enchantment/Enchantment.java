// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: an enchantment, known by the name it shows.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's Enchantment also carries its definition, exclusive set and effects.
 */
public record Enchantment(Component description) {
}
