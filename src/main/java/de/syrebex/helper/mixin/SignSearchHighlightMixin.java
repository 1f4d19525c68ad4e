package de.syrebex.helper.mixin;

import de.syrebex.helper.SignSearch;
import de.syrebex.helper.Theme;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SignRenderer.class)
public abstract class SignSearchHighlightMixin {
    /** A sign that the /schildsuche query found is outlined in the accent colour, so hits stand out in the world. */
    @Inject(method = "submit", at = @At("TAIL"))
    private void syrebexHelper$markHit(SignBlockEntity sign, SubmitNodeCollector collector, CallbackInfo callback) {
        if (SignSearch.matches(sign.getBlockPos())) collector.submitBlockOutline(sign.getBlockPos(), Theme.bar());
    }
}
