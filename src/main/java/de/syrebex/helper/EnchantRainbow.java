/*
 * Recolors tooltip lines that contain an enchantment name, in place, using one hue that cycles
 * over rainbowCycleMs while rainbowEnchantments is on.
 */
package de.syrebex.helper;

import java.awt.Color;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class EnchantRainbow {
    private EnchantRainbow() {
    }

    public static void apply(List<Component> lines) {
        if (!ModuleConfig.get().rainbowEnchantments) {
            return;
        }
        // Position in the cycle as a fraction in [0, 1); 750 ms into a 3000 ms cycle gives a hue
        // of 0.25.
        float hue = (float) (System.currentTimeMillis() % ModuleConfig.get().rainbowCycleMs) / ModuleConfig.get().rainbowCycleMs;
        // The mask drops the alpha byte that HSBtoRGB sets, leaving a 24-bit RGB color.
        int color = Color.HSBtoRGB(hue, 0.75F, 1F) & 0xFFFFFF;
        for (int i = 0; i < lines.size(); i++) {
            if (isEnchantment(lines.get(i))) {
                lines.set(i, lines.get(i).copy().withStyle(style -> style.withColor(color)));
            }
        }
    }

    /**
     * Searches siblings recursively, so an enchantment key nested anywhere marks the whole line.
     */
    private static boolean isEnchantment(Component line) {
        if (line.getContents() instanceof TranslatableContents content && content.getKey().startsWith("enchantment.")) {
            return true;
        }
        return line.getSiblings().stream().anyMatch(EnchantRainbow::isEnchantment);
    }
}
