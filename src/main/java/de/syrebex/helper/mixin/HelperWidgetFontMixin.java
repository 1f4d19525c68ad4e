package de.syrebex.helper.mixin;

import de.syrebex.helper.HelperFonts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(GuiGraphicsExtractor.RenderingTextCollector.class)
public abstract class HelperWidgetFontMixin {
    /**
     * Widget labels collected for drawing get the same font as the direct text paths, so
     * buttons on helper screens use the menu font too.
     */
    @ModifyVariable(method = "accept", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Font syrebexHelper$widgetFont(Font font) {
        return HelperFonts.duringMenu(font);
    }
}
