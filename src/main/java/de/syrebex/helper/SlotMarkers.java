/*
 * Draws per-slot item overlays in inventory screens. background paints a translucent rarity fill
 * behind the item. render adds, in order: the exchanger indicator, a rarity bar along the bottom
 * edge, a colour-blind code box, a green dot in the top-left corner for items with market offers,
 * and a plus badge in the top-right corner for active pets when the menu title looks like a pet
 * menu. Each overlay is gated by its own settings flag, and the rarity ones also require the
 * global rarity highlight.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Renders inventory slot markers for rarity, market offers and active pets. */
public final class SlotMarkers {
    private SlotMarkers() {}

    public static void background(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || !HelperConfig.isRarityHighlightEnabled() || !ModuleConfig.get().raritySlotBackgrounds) return;
        Integer color = RarityHighlighter.serverColor(stack);
        // Alpha 0x80 makes the 16×16 fill half transparent, so the item stays visible over it.
        if (color != null) graphics.fill(x, y, x + 16, y + 16, 0x80000000 | Accessibility.rarityColor(color));
    }

    public static void render(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, String menuTitle) {
        if (stack.isEmpty()) return;
        ModuleConfig.Settings settings = ModuleConfig.get();
        ExchangerIndicator.render(graphics, stack, x, y);
        if (HelperConfig.isRarityHighlightEnabled() && settings.raritySlotMarkers) {
            Integer color = RarityHighlighter.serverColor(stack);
            // The opaque bar spans y+15 to y+17, so it covers the slot's last pixel row and one
            // row below it.
            if (color != null) graphics.fill(x, y + 15, x + 16, y + 17, 0xFF000000 | Accessibility.rarityColor(color));
        }
        // This does not depend on raritySlotMarkers. It draws a dark 7×9 box in the lower left of
        // the slot and prints the rarity code in it.
        if (settings.colorblindMode && HelperConfig.isRarityHighlightEnabled()) {
            Integer color = RarityHighlighter.serverColor(stack);
            if (color != null) {
                graphics.fill(x, y + 7, x + 7, y + 16, 0xF010141B);
                graphics.text(Minecraft.getInstance().font, Accessibility.rarityCode(color), x + 1, y + 8, 0xFFFFFFFF, false);
            }
        }
        if (settings.marketSlotMarkers && MarketRepository.hasOffers(stack)) graphics.fill(x, y, x + 3, y + 3, 0xFF4ADE80);
        // The title is lowercased only when pet markers are on. The check for "pet " includes the
        // trailing space, so it only matches where a space follows.
        String title = settings.petSlotMarkers ? menuTitle.toLowerCase(Locale.ROOT) : "";
        if (settings.petSlotMarkers && (title.contains("haustier") || title.contains("pets") || title.contains("pet "))) {
            ItemLore lore = stack.get(DataComponents.LORE);
            // Lore lines are reduced to plain strings, and an item without lore passes an empty
            // list.
            CompanionParser.Pet pet = CompanionParser.pet(stack.getHoverName().getString(),
                    lore == null ? List.of() : lore.lines().stream().map(Component::getString).toList());
            if (pet != null && pet.active()) {
                // A green 5×5 square with a dark 3×3 plus (one vertical and one horizontal stroke)
                // marks the active pet.
                graphics.fill(x + 11, y, x + 16, y + 5, 0xFF4ADE80); graphics.fill(x + 13, y + 1, x + 14, y + 4, 0xFF103818);
                graphics.fill(x + 12, y + 2, x + 15, y + 3, 0xFF103818);
            }
        }
    }
}
