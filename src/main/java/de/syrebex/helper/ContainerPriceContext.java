/*
 * Decides whether an open container screen is plain storage. Shulker box screens always qualify.
 * Generic container screens qualify only when the title uses a vanilla container translation key
 * or matches one of the listed plain titles, so server menus with other titles are excluded.
 */
package de.syrebex.helper;

import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

final class ContainerPriceContext {
    private static final Set<String> KEYS = Set.of("container.chest","container.chestDouble",
            "container.enderchest","container.barrel","container.shulkerBox");
    private static final Set<String> TITLES = Set.of("kiste","große kiste","grosse kiste","doppelkiste",
            "endertruhe","enderkiste","fass","chest","large chest","double chest","ender chest","barrel",
            "cofre","cofre grande","cofre de ender","barril","coffre","grand coffre","coffre de l'ender","tonneau");

    static boolean ordinaryTitle(Component title) {
        if (title.getContents() instanceof TranslatableContents text && KEYS.contains(text.getKey())) return true;
        var raw = ChatFormatting.stripFormatting(title.getString());
        // The title has its formatting stripped, is trimmed and lowercased, and has inner
        // whitespace collapsed, so "  Große   Kiste " matches "große kiste".
        return raw != null && TITLES.contains(raw.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " "));
    }
    static boolean supports(AbstractContainerScreen<?> screen) {
        // && binds tighter than ||, so the title test applies only to ContainerScreen.
        return screen instanceof ShulkerBoxScreen || screen instanceof ContainerScreen && ordinaryTitle(screen.getTitle());
    }
}
