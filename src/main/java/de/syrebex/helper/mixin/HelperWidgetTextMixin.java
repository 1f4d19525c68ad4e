/*
 * Passes the message of every widget, not only helper screens, through HelperFonts.widgetText on
 * each getMessage call.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.HelperFonts;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractWidget.class)
public abstract class HelperWidgetTextMixin {
    @Inject(method = "getMessage", at = @At("RETURN"), cancellable = true)
    private void syrebexHelper$widgetText(CallbackInfoReturnable<Component> callback) {
        // Runs at RETURN, so it receives the message vanilla would return and substitutes the
        // transformed one.
        callback.setReturnValue(HelperFonts.widgetText(callback.getReturnValue()));
    }
}
