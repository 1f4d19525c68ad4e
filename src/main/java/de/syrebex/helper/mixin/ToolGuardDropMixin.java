/*
 * Cancels the local player's creative-mode item drop at its start when ToolGuard reports the given
 * stack as drop-blocked. Creative drops then follow the same drop rule as the other guards.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.ToolGuard;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class ToolGuardDropMixin {

    @Inject(method = "handleCreativeModeItemDrop", at = @At("HEAD"), cancellable = true)
    private void syrebexHelper$creative(ItemStack item, CallbackInfo callback) {
        if (ToolGuard.dropBlocked(item)) {
            callback.cancel();
        }
    }
}
