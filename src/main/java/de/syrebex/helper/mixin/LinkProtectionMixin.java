/*
 * With link protection on in ModuleConfig, takes over clicked URL handling and asks for
 * confirmation before opening http or https links in the system browser.
 */
package de.syrebex.helper.mixin;

import com.mojang.blaze3d.Blaze3D;

import de.syrebex.helper.ModuleConfig;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Screen.class)
public abstract class LinkProtectionMixin {
    @Inject(method = "clickUrlAction", at = @At("HEAD"), cancellable = true)
    private static void syrebexHelper$confirmLink(Minecraft client, Screen parent, URI uri,
                                                  CallbackInfoReturnable<Boolean> callback) {
        if (!ModuleConfig.get().linkProtection) return;
        // Setting a return value at HEAD cancels vanilla handling. It happens before the scheme
        // check, so links with other or missing schemes are consumed and nothing opens.
        callback.setReturnValue(true);
        // The scheme comparison ignores case, and a null scheme fails both tests.
        if (!"https".equalsIgnoreCase(uri.getScheme()) && !"http".equalsIgnoreCase(uri.getScheme())) return;
        client.gui.setScreen(new ConfirmScreen(confirmed -> {
            // The parent screen is restored whichever answer is given, and before the link opens.
            client.gui.setScreen(parent);
            if (confirmed) Blaze3D.openUri(uri);
        }, Component.literal("Externen Link öffnen?"), Component.literal(uri.toString())));
    }
}
