/*
 * Runs at the start of every slot click in a client container screen and cancels the click when
 * ToolGuard blocks the item it would drop or store. Drop checks apply on every screen. Storage
 * checks apply only while a menu other than the player's own inventory is open.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.ToolGuard;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class ToolGuardContainerMixin {

    @Inject(method = "slotClicked(Lnet/minecraft/world/inventory/Slot;IILnet/minecraft/world/inventory/ContainerInput;)V", at = @At("HEAD"), cancellable = true)
    private void syrebexHelper$click(Slot slot, int id, int button, ContainerInput type, CallbackInfo callback) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }

        ItemStack carried = player.containerMenu.getCarried();
        // A THROW drops the clicked slot's stack, and a PICKUP with id -999 is a click outside the
        // window, which drops the carried stack.
        if ((type == ContainerInput.THROW && slot != null && ToolGuard.dropBlocked(slot.getItem()))
                || (id == -999 && type == ContainerInput.PICKUP && ToolGuard.dropBlocked(carried))) {
            callback.cancel();
            return;
        }

        // In the player's own inventory screen there is no foreign container to store into, so
        // only the drop rules apply.
        if (player.containerMenu == player.inventoryMenu) {
            return;
        }

        // A shift-click on a player-inventory slot would move that stack into the open container.
        if (type == ContainerInput.QUICK_MOVE && slot != null && slot.container == player.getInventory()
                && ToolGuard.storageBlocked(slot.getItem())) {
            callback.cancel();
        }

        // Auch ein gesperrter Cursor darf nicht in einen Containerslot.
        if (slot != null && slot.container != player.getInventory()
                && type == ContainerInput.PICKUP && ToolGuard.storageBlocked(carried)) {
            callback.cancel();
        }

        // Der swap kann ein Item aus Hotbar oder Offhand in den Container-Slot ziehen.
        if (slot != null && slot.container != player.getInventory()
                && type == ContainerInput.SWAP && (button >= 0 && button < 9 || button == 40)
                && ToolGuard.storageBlocked(button == 40 ? player.getOffhandItem() : player.getInventory().getItem(button))) {
            // Button 0–8 names a hotbar slot and 40 the offhand, so button 3 tests inventory item
            // 3.
            callback.cancel();
        }
    }
}
