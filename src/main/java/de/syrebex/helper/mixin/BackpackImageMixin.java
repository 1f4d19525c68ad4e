/*
 * After ItemStack.getTooltipImage returns, replaces its result with the data BackpackTooltip reads
 * from the same stack, if there is any. When read yields nothing, the vanilla tooltip image is
 * returned unchanged.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.BackpackTooltip;

import java.util.Optional;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class BackpackImageMixin {
    @Inject(method = "getTooltipImage", at = @At("RETURN"), cancellable = true)
    private void syrebexHelper$backpack(CallbackInfoReturnable<Optional<TooltipComponent>> callback) {
        BackpackTooltip.read((ItemStack) (Object) this)
                .ifPresent(data -> callback.setReturnValue(Optional.of(data)));
    }
}
