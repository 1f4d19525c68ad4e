/*
 * Draws the exchanger indicator over each hotbar slot after vanilla has drawn that slot.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.ExchangerIndicator;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HotbarExchangerMixin {
    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void syrebexHelper$exchanger(GuiGraphicsExtractor graphics, int x, int y, DeltaTracker deltaTracker,
                                         Player player, ItemStack stack, int seed, CallbackInfo callback) {
        // Runs at TAIL so the indicator paints over the item. Every slot's stack and position is
        // passed on, and ExchangerIndicator decides what to draw.
        ExchangerIndicator.render(graphics, stack, x, y);
    }
}
