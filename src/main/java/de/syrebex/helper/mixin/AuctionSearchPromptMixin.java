/*
 * Drives AuctionSearchPrompt from an anvil screen, giving each screen instance its own State.
 * prepare receives the screen and its rename box after sub-initialisation, after every slot change
 * and at the end of every container tick. It therefore sees the box once it is built and again
 * whenever the contents change or time moves on. Name edits are reported together with the current
 * title before the anvil handles them, and nothing is cancelled.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.AuctionSearchPrompt;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilScreen.class)
public abstract class AuctionSearchPromptMixin extends Screen {
    @Shadow
    private EditBox name;

    /**
     * This state is created with the screen, so each newly opened anvil starts from a fresh State.
     */
    @Unique
    private final AuctionSearchPrompt.State syrebexHelper$searchPrompt = new AuctionSearchPrompt.State();

    protected AuctionSearchPromptMixin(Component title) {
        super(title);
    }

    @Inject(method = "subInit", at = @At("TAIL"))
    private void syrebexHelper$searchInit(CallbackInfo callback) {
        AuctionSearchPrompt.prepare(this, name, syrebexHelper$searchPrompt);
    }

    @Inject(method = "slotChanged", at = @At("TAIL"))
    private void syrebexHelper$searchSlot(AbstractContainerMenu menu, int slot, ItemStack item, CallbackInfo callback) {
        AuctionSearchPrompt.prepare(this, name, syrebexHelper$searchPrompt);
    }

    @Inject(method = "containerTick", at = @At("TAIL"))
    private void syrebexHelper$searchTick(CallbackInfo callback) {
        AuctionSearchPrompt.prepare(this, name, syrebexHelper$searchPrompt);
    }

    @Inject(method = "onNameChanged", at = @At("HEAD"))
    private void syrebexHelper$searchEdited(String value, CallbackInfo callback) {
        AuctionSearchPrompt.changed(syrebexHelper$searchPrompt, getTitle().getString(), value);
    }
}
