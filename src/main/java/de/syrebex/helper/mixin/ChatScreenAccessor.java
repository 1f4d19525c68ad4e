/*
 * Mixin accessor that exposes the chat screen's private input box and its initial text, both for
 * reading and for replacing, so code can swap the edit box or change the text the screen starts
 * with.
 */
package de.syrebex.helper.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChatScreen.class)
public interface ChatScreenAccessor {
    @Accessor("input")
    EditBox syrebexHelper$getInput();

    @Accessor("input")
    void syrebexHelper$setInput(EditBox input);

    @Accessor("initial")
    void syrebexHelper$setInitial(String initial);

    @Accessor("initial")
    String syrebexHelper$getInitial();
}
