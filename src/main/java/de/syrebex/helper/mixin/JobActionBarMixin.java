/*
 * Forwards each action-bar text that reaches setActionBarText to JobTracker after the client has
 * applied it.
 */
package de.syrebex.helper.mixin;

import de.syrebex.helper.JobTracker;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class JobActionBarMixin {
    @Inject(method = "setActionBarText", at = @At("RETURN"))
    private void syrebexHelper$jobActionBar(ClientboundSetActionBarTextPacket packet, CallbackInfo callback) {
        // Runs at RETURN, so the vanilla action-bar display is unchanged before the text reaches
        // JobTracker.
        JobTracker.receiveDedicatedActionBar(packet.text());
    }
}
