/*
 * Adds drawing to each slot of a container screen, but only to active slots that hold an item.
 * Before vanilla draws a slot, SlotMarkers paints a background so that it sits under the item.
 * After the slot is drawn, SlotMarkers draws markers on top using the screen title, and
 * ChestSearch marks the slot. Both hooks place their drawing at the slot's own x and y.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.ChestSearch;
import de.syrebex.helper.SlotMarkers;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class ContainerSlotMarkersMixin {

    @Inject(method = "extractSlot", at = @At("HEAD"))
    private void syrebexHelper$background(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY,
                                          CallbackInfo callback) {
        if (slot.isActive() && slot.hasItem()) SlotMarkers.background(graphics, slot.getItem(), slot.x, slot.y);
    }

    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void syrebexHelper$markers(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY,
                                       CallbackInfo callback) {
        if (!slot.isActive() || !slot.hasItem()) return;
        SlotMarkers.render(graphics, slot.getItem(), slot.x, slot.y,
                ((Screen) (Object) this).getTitle().getString());
        ChestSearch.mark((Screen) (Object) this, graphics, slot);
    }
}
