/*
 * On anvil screens whose title AmountShortcuts recognises as a price prompt, rewrites shorthand
 * amounts in the rename field into their expanded form. The tick hook catches text that is already
 * in the box. The onNameChanged hook intercepts an edit before the anvil handles it.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.AmountShortcuts;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilScreen.class)
public abstract class AnvilPriceMixin extends Screen {
    @Shadow
    private EditBox name;

    protected AnvilPriceMixin(Component title) {
        super(title);
    }

    @Inject(method = "containerTick", at = @At("TAIL"))
    private void syrebexHelper$expandPrice(CallbackInfo callback) {
        if (!AmountShortcuts.isPriceTitle(getTitle().getString()) || name == null) return;
        String value = name.getValue();
        String expanded = AmountShortcuts.expand(value);
        // The field is only written when expansion changes the text, so a value that is already
        // expanded is left alone on every tick.
        if (!expanded.equals(value)) name.setValue(expanded);
    }

    @Inject(method = "onNameChanged", at = @At("HEAD"), cancellable = true)
    private void syrebexHelper$expandBeforeSend(String value, CallbackInfo callback) {
        if (name == null || !AmountShortcuts.isPriceTitle(getTitle().getString())) return;
        String expanded = AmountShortcuts.expand(value);
        if (expanded.equals(value)) return;
        name.setValue(expanded);
        callback.cancel();
    }
}
