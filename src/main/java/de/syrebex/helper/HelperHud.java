/*
 * Adds HUD elements after all others. Each gets a unique identifier, overlay_0, overlay_1 and so
 * on, from a counter that only grows.
 */
package de.syrebex.helper;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;

final class HelperHud {
    private static int next;

    private HelperHud() {}

    static void register(HudElement element) {
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("syrebex_helper", "overlay_" + next++), element);
    }
}
