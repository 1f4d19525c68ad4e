/*
 * A test screen showing a talisman backpack tooltip built from fixture data, plus two trend-arrow
 * samples: one pair where the second rate is higher, and one where it is lower.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class DevelopmentBackpackPreview extends Screen {
    private final int capacity;

    DevelopmentBackpackPreview() { this(3); }

    DevelopmentBackpackPreview(int capacity) {
        // Capacity 3 gets the small title ("Kleiner"); any other value gets the large one.
        super(Component.literal((capacity == 3 ? "Kleiner" : "Großer") + " Talismanrucksack · Testdaten"));
        this.capacity = capacity;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.centeredText(font, title, width / 2, 16, Theme.title());
        boolean old = ModuleConfig.get().rateTrendArrows;
        // Arrows are forced on for the samples, and the setting is restored in finally, so the
        // user's choice survives even if drawing throws.
        try {
            ModuleConfig.get().rateTrendArrows = true;
            RateTrend.draw(graphics, 30, 60, 10.0, 12.0);
            RateTrend.draw(graphics, 30, 80, 10.0, 8.0);
            graphics.text(font, RateTrend.text(10.0, 12.0), 45, 60, 0xffffffff);
            graphics.text(font, RateTrend.text(10.0, 8.0), 45, 80, 0xffffffff);
        } finally { ModuleConfig.get().rateTrendArrows = old; }
        List<Component> lines = new ArrayList<>(List.of(
                Component.literal((capacity == 3 ? "Kleiner" : "Großer") + " Talismanrucksack"),
                Component.literal("Beschreibung steht über den Icons")));
        // The list starts with a title line and a description line. It is passed to
        // BackpackTooltip.remember with the fixture, then shown centred as the next frame's
        // tooltip.
        BackpackTooltip.remember(DevelopmentDataChecks.serverBackpackFixture(capacity), lines);
        graphics.setComponentTooltipForNextFrame(font, lines, width / 2, height / 2);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
