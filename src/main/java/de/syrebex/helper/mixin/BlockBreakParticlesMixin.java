/*
 * Suppresses block particles on the client while the blockBreakParticles option is off. It
 * cancels, before they run, both the effect for a destroyed block and the effects from hitting a
 * block while mining. The option is read on every call, so a change takes effect immediately.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.ModuleConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class BlockBreakParticlesMixin {
    @Inject(method = "addDestroyBlockEffect", at = @At("HEAD"), cancellable = true)
    private void syrebexHelper$hideBreak(BlockPos pos, BlockState state, CallbackInfo callback) {
        if (!ModuleConfig.get().blockBreakParticles) callback.cancel();
    }

    @Inject(method = "addBreakingBlockEffects", at = @At("HEAD"), cancellable = true)
    private void syrebexHelper$hideHit(BlockPos pos, Direction side, boolean rain, CallbackInfo callback) {
        if (!ModuleConfig.get().blockBreakParticles) callback.cancel();
    }
}
