/*
 * Registers three Fabric use callbacks that cancel item, block and entity interactions made with
 * the offhand while HelperConfig reports the offhand as blocked.
 */
package de.syrebex.helper;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

/** Blocks offhand interactions while the offhand lock is enabled. */
public final class OffhandProtection {
    private OffhandProtection() {
    }

    /**
     * FAIL cancels the interaction; PASS lets other listeners and normal handling go on, so
     * main-hand use is never affected.
     */
    private static InteractionResult result(InteractionHand hand) {
        return hand == InteractionHand.OFF_HAND && HelperConfig.offhandBlocked()
                ? InteractionResult.FAIL : InteractionResult.PASS;
    }

    /**
     * Each call registers the three listeners again, so it belongs in one-time initialization.
     */
    public static void initialize() {
        UseItemCallback.EVENT.register((player, world, hand) -> result(hand));
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> result(hand));
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> result(hand));
    }
}
