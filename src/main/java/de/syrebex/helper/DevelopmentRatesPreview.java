package de.syrebex.helper;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shows sample merchant rates as trend rows and as the shard-rate HUD, with the normal or, by the
 * constructor flag, the colour-blind palette.
 */
final class DevelopmentRatesPreview extends Screen {
    private final boolean colorblind;
    /** Rising, falling, unchanged and rising OP-Shards rates, plus one Redcoins rate the HUD leaves out. */
    private final List<ExchangeRateRepository.Rate> samples = List.of(
            new ExchangeRateRepository.Rate(new ItemStack(Items.DIAMOND_BLOCK), "Diamantblock", "OP-Shards", 7, 7.42),
            new ExchangeRateRepository.Rate(new ItemStack(Items.NETHERITE_INGOT), "Netheritebarren", "OP-Shards", 75, 69),
            new ExchangeRateRepository.Rate(new ItemStack(Items.PAPER), "Holzbündel", "OP-Shards", 20, 20),
            new ExchangeRateRepository.Rate(new ItemStack(Items.PAPER), "Gräbergemisch", "OP-Shards", 21, 22.05),
            new ExchangeRateRepository.Rate(new ItemStack(Items.PUMPKIN_PIE), "Kürbiskuchen", "Redcoins", 1, 1.1));

    DevelopmentRatesPreview() { this(false); }

    DevelopmentRatesPreview(boolean colorblind) {
        super(Component.literal("Händlerkurse" + (colorblind ? " · Farbenblind-Modus" : "") + " · Entwicklungstest"));
        this.colorblind = colorblind;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tick) {
        graphics.centeredText(font, title, width / 2, 20, Theme.title());
        ModuleConfig.Settings c = ModuleConfig.get();
        // The settings and the repository's rate list are swapped for this frame only and
        // restored in finally, even if drawing throws.
        boolean oldArrows = c.rateTrendArrows, oldChange = c.shardRateShowChange, oldColorblind = c.colorblindMode;
        boolean oldCustom = c.shardRateCustomPosition; int oldCorner = c.shardRateCorner;
        Field rates;
        Object oldRates;
        try {
            rates = ExchangeRateRepository.class.getDeclaredField("rates");
            rates.setAccessible(true);
            oldRates = rates.get(null);
            rates.set(null, samples);
        } catch (ReflectiveOperationException failure) { throw new IllegalStateException("Kursliste nicht austauschbar", failure); }
        try {
            c.rateTrendArrows = true; c.shardRateShowChange = true; c.colorblindMode = colorblind;
            // The HUD goes to the bottom-right corner, beside the rows on the left.
            c.shardRateCustomPosition = false; c.shardRateCorner = 3;
            for (int i = 0; i < samples.size(); i++) {
                ExchangeRateRepository.Rate rate = samples.get(i);
                int y = 40 + i * 24;
                RateTrend.draw(graphics, 12, y + 1, rate.base(), rate.exchangeRate());
                graphics.text(font, Component.literal(rate.name() + " · " + rate.target()), 24, y, 0xFFE7EAF0);
                graphics.text(font, RateTrend.text(rate.base(), rate.exchangeRate()), 24, y + 11, 0xFFFFFFFF);
            }
            ShardRatesHud.draw(graphics, width, height, false);
        } finally {
            c.rateTrendArrows = oldArrows; c.shardRateShowChange = oldChange; c.colorblindMode = oldColorblind;
            c.shardRateCustomPosition = oldCustom; c.shardRateCorner = oldCorner;
            // A refresh that published new rates meanwhile is kept.
            try { if (rates.get(null) == samples) rates.set(null, oldRates); } catch (IllegalAccessException ignored) {}
        }
        super.extractRenderState(graphics, mouseX, mouseY, tick);
    }
}
