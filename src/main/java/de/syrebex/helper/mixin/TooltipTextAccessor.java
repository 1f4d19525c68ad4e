/*
 * Mixin generates a getter for ClientTextTooltip's text field, so a tooltip line cast to this
 * interface returns its FormattedCharSequence.
 */
package de.syrebex.helper.mixin;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the text of Minecraft's tooltip lines. */
@Mixin(ClientTextTooltip.class)
public interface TooltipTextAccessor {
    @Accessor("text")
    FormattedCharSequence syrebexHelper$getText();
}
