/*
 * Mixin accessor that exposes the private provider of a Font.
 */
package de.syrebex.helper.mixin;

import net.minecraft.client.gui.Font;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Font.class)
public interface FontAccessor {
    @Accessor("provider")
    Font.Provider syrebexHelper$getProvider();
}
