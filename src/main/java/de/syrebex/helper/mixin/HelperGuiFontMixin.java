/*
 * Before text and centeredText run, swaps their first Font argument for the one
 * HelperFonts.duringMenu returns, so every string drawn through these two methods uses that font.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.HelperFonts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(GuiGraphicsExtractor.class)
public abstract class HelperGuiFontMixin {
    @ModifyVariable(method = { "text", "centeredText" }, at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Font syrebexHelper$scopedFont(Font font) {
        return HelperFonts.duringMenu(font);
    }
}
