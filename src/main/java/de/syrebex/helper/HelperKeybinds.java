/*
 * Registers a key in the miscellaneous category with no default binding and checks it at the end
 * of every client tick. Each press opens RtpScreen for the name returned by
 * RtpScreen.currentFarmweltName, or RtpSettingsScreen when that name is null, both without a
 * parent screen.
 */
package de.syrebex.helper;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class HelperKeybinds {
    private static KeyMapping openRtp;

    private HelperKeybinds() {}

    public static void initialize() {
        openRtp =
                KeyMappingHelper.registerKeyMapping(
                        new KeyMapping(
                                "key.syrebex_helper.open_rtp",
                                InputConstants.Type.KEYBOARD,
                                InputConstants.UNKNOWN.getValue(),
                                KeyMapping.Category.MISC));
        // The tick handler is registered after openRtp is assigned, because tick reads it.
        ClientTickEvents.END_CLIENT_TICK.register(HelperKeybinds::tick);
    }

    private static void tick(Minecraft minecraft) {
        // The loop drains every queued press. Presses made while any screen is open are consumed
        // and ignored, so they cannot open the screen later.
        while (openRtp.consumeClick()) {
            if (minecraft.gui.screen() != null) continue;
            String world = RtpScreen.currentFarmweltName();
            minecraft.gui.setScreen(
                    world == null ? new RtpSettingsScreen(null) : new RtpScreen(null, world));
        }
    }
}
