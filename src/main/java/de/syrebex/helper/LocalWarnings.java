/*
 * Shows a warning as a chat system message or as the action-bar overlay, as HelperConfig chooses,
 * and can also play a chime.
 */
package de.syrebex.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class LocalWarnings {
    private LocalWarnings() {
    }

    public static void show(Minecraft client, Component text) {
        // The chime is played through the player, so nothing is shown while there is no player.
        if (client.player == null)
            return;
        if (HelperConfig.warningInChat())
            client.gui.hud.getChat().addClientSystemMessage(text);
        else
            client.gui.hud.setOverlayMessage(text, false);
        if (HelperConfig.warningSound())
            client.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.6F, 1F);
    }
}
