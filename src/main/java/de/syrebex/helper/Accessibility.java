/*
 * Reads the hovered item's tooltip aloud through the narrator, and supplies colorblind-friendly
 * rarity colors, letter codes and trend colors. tick clears the narration state whenever reading
 * is off, no container screen is open, or no slot is hovered. consider is handed the tooltip
 * lines; it tracks the current stack and speaks once the same stack has been hovered for 650 ms.
 * The rarity helpers map known server rarity colors to replacements, letters and descriptions, and
 * trendColor picks a color for up, down or unchanged.
 */
package de.syrebex.helper;

import de.syrebex.helper.mixin.AbstractContainerScreenAccessor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class Accessibility {
    /**
     * Shared by tick and consider: candidate is a copy of the stack being timed, since is when
     * timing began in milliseconds, and spoken records that it was already read out.
     */
    private static ItemStack candidate = ItemStack.EMPTY; private static long since; private static boolean spoken;
    private Accessibility() {}

    public static boolean narratorReady(Minecraft client) {
        return client.getNarrator().isActive()
                && client.options.narrator().get().shouldNarrateSystem();
    }

    /**
     * Pure check; consider passes true for the first two flags because it has already tested them.
     */
    static boolean ready(boolean enabled, boolean narrator, long dwell, boolean alreadySpoken) {
        return enabled && narrator && dwell >= 650 && !alreadySpoken;
    }

    public static void tick(Minecraft client) {
        // Clearing the state here lets the same item be read again after the pointer leaves it and
        // comes back.
        if (!ModuleConfig.get().readItemTooltips || !(client.gui.screen() instanceof AbstractContainerScreen<?> screen)
                || ((AbstractContainerScreenAccessor) screen).syrebexHelper$getHoveredSlot() == null) {
            candidate = ItemStack.EMPTY; spoken = false;
        }
    }

    public static void consider(ItemStack stack, List<Component> lines) {
        Minecraft client = Minecraft.getInstance();
        if (!ModuleConfig.get().readItemTooltips || !narratorReady(client)
                || !(client.gui.screen() instanceof AbstractContainerScreen<?> screen)) return;
        Slot hovered = ((AbstractContainerScreenAccessor) screen).syrebexHelper$getHoveredSlot();
        // Tooltips for anything other than the stack in the hovered slot are ignored.
        if (hovered == null || !hovered.hasItem()
                || !ItemStack.isSameItemSameComponents(hovered.getItem(), stack)) return;
        long now = System.currentTimeMillis();
        // Any change of item, components or count restarts the 650 ms wait; a stack going from 16
        // to 17 is timed afresh.
        if (candidate.isEmpty() || candidate.getCount() != stack.getCount()
                || !ItemStack.isSameItemSameComponents(candidate, stack)) {
            candidate = stack.copy(); since = now; spoken = false;
        }
        if (!ready(true, true, now - since, spoken)) return;
        // A stack of 3 gives "3 mal. " followed by up to 30 tooltip lines joined with ". ", cut to
        // 2,400 characters below.
        String text = stack.getCount() + " mal. " + String.join(". ",
                lines.stream().limit(30).map(Component::getString).toList());
        if (text.length() > 2_400) text = text.substring(0, 2_400);
        // Marking it spoken stops the same text from being read again each time the tooltip is
        // rebuilt.
        client.getNarrator().saySystemNow(text); spoken = true;
    }

    /**
     * Colors with no case are returned unchanged; 0xAAAAAA has a letter code below but no
     * replacement color here.
     */
    public static int rarityColor(int original) {
        if (!ModuleConfig.get().colorblindMode) return original;
        return switch (original) {
            case 0x00CCCC -> 0x009E73; case 0x500000 -> 0xFFFFFF; case 0x55FF55 -> 0x56B4E9;
            case 0x850000 -> 0xF0E442; case 0xAA00AA -> 0xCC79A7; case 0xFF0000 -> 0xD55E00;
            case 0xFFAA00 -> 0xE69F00; default -> original;
        };
    }

    public static String rarityCode(int original) {
        return switch (original) {
            case 0x00CCCC -> "P"; case 0x500000 -> "M"; case 0x55FF55 -> "U";
            case 0x850000 -> "J"; case 0xAA00AA -> "E"; case 0xAAAAAA -> "G";
            case 0xFF0000 -> "L"; case 0xFFAA00 -> "S"; default -> "?";
        };
    }

    /**
     * Unknown colors give an empty string, which append treats as "add no line".
     */
    public static String rarityDescription(int original) {
        return switch (original) {
            case 0x00CCCC -> "P = Unbezahlbar"; case 0x500000 -> "M = Mega Jackpot";
            case 0x55FF55 -> "U = Ungewöhnlich"; case 0x850000 -> "J = Jackpot";
            case 0xAA00AA -> "E = Episch"; case 0xAAAAAA -> "G = Gewöhnlich";
            case 0xFF0000 -> "L = Legendär"; case 0xFFAA00 -> "S = Selten"; default -> "";
        };
    }

    public static void append(ItemStack stack, List<Component> lines) {
        if (!ModuleConfig.get().colorblindMode) return;
        // Stacks without a server rarity color (null) get no extra line.
        Integer color = RarityHighlighter.serverColor(stack);
        if (color != null && !rarityDescription(color).isEmpty())
            lines.add(Component.literal("Seltenheitssymbol: " + rarityDescription(color)));
    }

    /**
     * Colors carry full alpha; no change is gray in both modes.
     */
    public static int trendColor(int direction) {
        if (direction == 0) return 0xFFAAAAAA;
        if (!ModuleConfig.get().colorblindMode)
            return direction > 0 ? 0xFF55FF55 : 0xFFFF5555;
        return direction > 0 ? 0xFF56B4E9 : 0xFFE69F00;
    }
}
