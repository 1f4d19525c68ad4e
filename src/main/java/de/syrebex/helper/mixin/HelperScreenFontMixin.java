/*
 * After a Screen's init(II) finishes, swaps the screen's font for the HelperFonts menu font when
 * the screen class sits in the helper's own package.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.HelperFonts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class HelperScreenFontMixin {
    /**
     * Mutable lets the hook reassign this final field.
     */
    @Shadow @Final @Mutable protected Font font;

    @Inject(method = "init(II)V", at = @At("TAIL"))
    private void syrebexHelper$menuFont(int width, int height, CallbackInfo ignored) {
        // Exact package match: only screens declared directly in de.syrebex.helper get the menu
        // font, not those in subpackages.
        if (getClass().getPackageName().equals("de.syrebex.helper")) {
            // The client's default font is passed to HelperFonts.menu on every init. Because this
            // runs at TAIL, the swap comes after the rest of init.
            font = HelperFonts.menu(Minecraft.getInstance().font);
        }
    }
}
