// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: whether a tooltip is the normal or the advanced (F3+H) one.
package net.minecraft.world.item;

/**
 * Minecraft's TooltipFlag also offers ADVANCED.
 */
public enum TooltipFlag { NORMAL }
