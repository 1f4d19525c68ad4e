/*
 * Recognises item stacks whose custom data carries an auto-exchanger ability and a known exchange
 * target, and shows that target in two places: a small blue arrow badge drawn over the slot and an
 * extra aqua tooltip line. Both render and append first check the exchangerIndicator module
 * switch. They then call target, which reads the custom data through CACHE and turns it into a
 * display name or null.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ExchangerIndicator {
    /**
     * Maps the stored exchange value to the name shown in the tooltip; a value that is not one of
     * these three keys yields null, so the item gets neither badge nor tooltip line.
     */
    private static final Map<String, String> TARGETS =
            Map.of(
                    "697e6bff40cf1989f956b624", "Holzbündel",
                    "697e6bff40cf1989f956b67d", "Gräbergemisch",
                    "69a6aba440cf1989f92b3b81", "Steinplatten");

    private ExchangerIndicator() {}

    private static final ComponentMemo<CustomData, String> CACHE = new ComponentMemo<>();

    public static String target(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Empty stacks and stacks without custom data give null before any tag is read.
        return stack.isEmpty() || data == null ? null : CACHE.get(data, ExchangerIndicator::readTarget);
    }

    private static String readTarget(CustomData data) {
        CompoundTag iw = data.copyTag().getCompoundOrEmpty("IWCustomItems");
        ListTag abilities = iw.getListOrEmpty("abilities");
        // A list longer than 64 entries is treated as no match and is not scanned.
        if (abilities.size() > 64) return null;
        boolean exchanger = false;
        for (Tag ability : abilities) {
            // One ability compound with a positive AUTO_EXCHANGER value is enough; entries that
            // are not compounds, or that lack the key, count as zero.
            if (ability instanceof CompoundTag tag && tag.getInt("AUTO_EXCHANGER").orElse(0) > 0) {
                exchanger = true;
                break;
            }
        }
        if (!exchanger) return null;
        return TARGETS.get(iw.getCompoundOrEmpty("customData").getString("exchange").orElse(""));
    }

    public static void render(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        if (!ModuleConfig.get().exchangerIndicator || target(stack) == null) return;
        // Dark translucent backing in the slot's upper-right quarter, 8 by 7 pixels from x+8,y to
        // x+16,y+7.
        graphics.fill(x + 8, y, x + 16, y + 7, 0xC0101726);
        int blue = 0xFF55AAFF;
        // A horizontal shaft on row y+3 and three shrinking columns at x+12, x+13 and x+14 (5, 3
        // and 1 pixels tall) together form an arrow pointing right.
        graphics.fill(x + 9, y + 3, x + 14, y + 4, blue);
        graphics.fill(x + 12, y + 1, x + 13, y + 6, blue);
        graphics.fill(x + 13, y + 2, x + 14, y + 5, blue);
        graphics.fill(x + 14, y + 3, x + 15, y + 4, blue);
    }

    public static void append(ItemStack stack, List<Component> lines) {
        if (!ModuleConfig.get().exchangerIndicator) return;
        String target = target(stack);
        if (target != null) {
            lines.add(
                    Component.literal("→ Komprimierer: " + target)
                            .withStyle(ChatFormatting.AQUA));
        }
    }
}
