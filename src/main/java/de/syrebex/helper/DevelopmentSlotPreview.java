/*
 * Shows six demo stacks whose lore lines name rarities or pet status, so slot backgrounds and
 * markers can be checked with the rarity highlight on or off. The constructor builds the fixed
 * stacks. Each frame, extractRenderState forces both marker settings on and sets the highlight
 * flag from the constructor, draws every slot, then restores all three values in a finally block.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

final class DevelopmentSlotPreview extends Screen {
    private final List<ItemStack> items;
    private final boolean enabled;

    /**
     * Defaults to the highlight turned on.
     */
    DevelopmentSlotPreview() { this(true); }

    DevelopmentSlotPreview(boolean enabled) {
        super(Component.literal("Seltenheits-Hintergründe: " + (enabled ? "An" : "Aus") + " · Entwicklungstest"));
        this.enabled = enabled;
        ItemStack rare = new ItemStack(Items.DIAMOND);
        rare.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Seltenheit: Selten"))));
        ItemStack epic = new ItemStack(Items.EMERALD, 16);
        epic.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Seltenheit: Episch"))));
        ItemStack active = new ItemStack(Items.BONE);
        active.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Status: Aktiv"))));
        ItemStack inactive = new ItemStack(Items.BONE);
        inactive.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Haustier auswählen"))));
        ItemStack jackpot = new ItemStack(Items.GOLD_INGOT);
        jackpot.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Seltenheit: Jackpot"))));
        ItemStack mega = new ItemStack(Items.NETHER_STAR);
        mega.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Seltenheit: Mega Jackpot"))));
        // This order matches the labels drawn under each slot.
        items = List.of(rare, epic, jackpot, mega, active, inactive);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tick) {
        graphics.centeredText(font, title, width / 2, 20, Theme.title());
        ModuleConfig.Settings settings = ModuleConfig.get();
        boolean oldRarity = settings.raritySlotMarkers;
        boolean oldPet = settings.petSlotMarkers;
        boolean oldHighlight = HelperConfig.isRarityHighlightEnabled();
        // Set every frame and put back in the finally block, so the preview's values never persist
        // past this draw call, even if drawing throws.
        HelperConfig.setRarityHighlightEnabled(enabled);
        settings.raritySlotMarkers = true;
        settings.petSlotMarkers = true;
        try {
            for (int i = 0; i < items.size(); i++) {
                // Six slots 60 px apart, from 155 px left of center (i=0) to 145 px right of it
                // (i=5).
                int x = width / 2 - 155 + i * 60;
                int y = height / 2 - 8;
                // A dark frame one pixel wider than the 16 px item on each side, two pixels lower
                // at the bottom.
                graphics.fill(x - 1, y - 1, x + 17, y + 18, 0xFF303030);
                // The background is drawn before the item so it stays behind it.
                SlotMarkers.background(graphics, items.get(i), x, y);
                graphics.item(items.get(i), x, y);
                graphics.itemDecorations(font, items.get(i), x, y);
                SlotMarkers.render(graphics, items.get(i), x, y, "Haustiere");
                graphics.centeredText(font, List.of("Selten", "Episch", "Jackpot", "Mega Jackpot", "Aktiv", "Inaktiv").get(i), x + 8, y + 24, 0xFFFFFFFF);
            }
        } finally {
            settings.raritySlotMarkers = oldRarity;
            settings.petSlotMarkers = oldPet;
            HelperConfig.setRarityHighlightEnabled(oldHighlight);
        }
        // The parent draw runs last, after the settings are back to their saved values.
        super.extractRenderState(graphics, mouseX, mouseY, tick);
    }
}
