// Stand-in for Minecraft's net.minecraft.world.inventory.tooltip.TooltipComponent: marker for data drawn as a tooltip image.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
