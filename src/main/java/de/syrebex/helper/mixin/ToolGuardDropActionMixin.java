/*
 * Cancels the drop action at its start whenever ToolGuard blocks dropping the main-hand stack. The
 * all flag is ignored, so dropping one item and dropping the whole stack are blocked alike.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.ToolGuard;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public abstract class ToolGuardDropActionMixin {

    @Inject(method = "dropItem", at = @At("HEAD"), cancellable = true)
    private void syrebexHelper$protectDrop(LocalPlayer player, boolean all, CallbackInfo ci) {
        if (ToolGuard.dropBlocked(player.getMainHandItem())) {
            ci.cancel();
        }
    }
}
