/*
 * Mixin accessor that lets a container screen be cast to this interface to read its private panel
 * position, panel size and the slot under the mouse.
 */
package de.syrebex.helper.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("leftPos")
    int syrebexHelper$getLeftPos();

    @Accessor("topPos")
    int syrebexHelper$getTopPos();

    @Accessor("imageWidth")
    int syrebexHelper$getImageWidth();

    @Accessor("imageHeight")
    int syrebexHelper$getImageHeight();

    @Accessor("hoveredSlot")
    Slot syrebexHelper$getHoveredSlot();
}
