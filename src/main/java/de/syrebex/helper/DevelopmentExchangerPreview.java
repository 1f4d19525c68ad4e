/*
 * Preview screen that draws three exchanger fixture stacks, built from fixed item ids, in a
 * centred row. Each stack has a dark frame, the exchanger indicator overlay, and the indicator's
 * target text below it. The exchangerIndicator setting is forced on for the drawing and restored
 * in finally.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class DevelopmentExchangerPreview extends Screen {
    DevelopmentExchangerPreview() {
        super(Component.literal("Blauer Komprimierer-Pfeil · Entwicklungstest"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 20, de.syrebex.helper.Theme.title());
        List<String> itemIds = List.of(
                "697e6bff40cf1989f956b624", "697e6bff40cf1989f956b67d", "69a6aba440cf1989f92b3b81");
        // The setting is forced only while the row is drawn, so the preview works with the
        // indicator switched off and still leaves the saved value unchanged.
        boolean oldIndicator = ModuleConfig.get().exchangerIndicator;
        try {
            ModuleConfig.get().exchangerIndicator = true;
            for (int i = 0; i < itemIds.size(); i++) {
                ItemStack stack = DevelopmentDataChecks.exchangerFixture(itemIds.get(i));
                // Items are spaced 100 pixels apart, e.g. at width 400 they sit at x 92, 192 and
                // 292.
                int x = width / 2 - 108 + i * 100;
                int y = height / 2 - 8;
                // The 18×18 frame leaves one pixel around the 16-pixel item.
                graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF303030);
                graphics.item(stack, x, y);
                // Drawn after the item so the overlay sits on top of it.
                ExchangerIndicator.render(graphics, stack, x, y);
                graphics.centeredText(font, ExchangerIndicator.target(stack), x + 8, y + 26, 0xFF55AAFF);
            }
        } finally {
            ModuleConfig.get().exchangerIndicator = oldIndicator;
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

}
