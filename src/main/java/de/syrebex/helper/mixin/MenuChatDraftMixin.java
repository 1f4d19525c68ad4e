/*
 * Before the chat screen handles a submitted message, clears the initial text, the input box and
 * the chat's saved draft when MenuChatCommands says that message clears the draft.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.MenuChatCommands;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatScreen.class)
public abstract class MenuChatDraftMixin {
    @Shadow protected EditBox input;
    @Shadow protected String initial;

    @Inject(method = "handleChatInput", at = @At("HEAD"))
    private void syrebexHelper$clearSubmittedMenu(String message, boolean addToHistory, CallbackInfo callback) {
        // Runs at HEAD, but the message was already passed in, so clearing the box does not change
        // what gets handled.
        if (!MenuChatCommands.clearsDraft(message)) return;
        initial = "";
        // input may be null here, so it is checked first; initial and the saved draft are cleared
        // either way.
        if (input != null) input.setValue("");
        Minecraft.getInstance().gui.hud.getChat().discardDraft();
    }
}
