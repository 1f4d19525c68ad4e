/*
 * Lists the market prices held by MarketRepository in a scrolling list of 20 px rows, filtered by
 * a search box that matches the material and category. The list is rebuilt on every frame, so data
 * from a background refresh appears without reopening the screen. The filter text is kept in a
 * field so it survives init running again after a resize, and the scroll offset is clamped each
 * frame against the current filtered count. Buttons trigger a refresh, open the ABC price screen
 * or go back to the parent.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MarketScreen extends Screen {
    private final Screen parent;
    private EditBox search;
    /**
     * Kept outside the EditBox because init builds a new box each time it runs.
     */
    private String query = "";
    private int scroll;

    public MarketScreen(Screen parent) {
        super(UiText.literal("OP-Helper · Markt"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int left = 12;
        this.search = new EditBox(this.font, left, 38, Math.max(80, this.width - 152), 20,
                UiText.literal("Material oder Kategorie suchen"));
        this.search.setValue(this.query);
        // Any change to the search text jumps back to the top of the list.
        this.search.setResponder(value -> {
            this.query = value;
            this.scroll = 0;
        });
        this.addRenderableWidget(this.search);
        // Only queues the fetch on the worker thread; the status line shows the result on later
        // frames.
        this.addRenderableWidget(Button.builder(UiText.literal("Aktualisieren"), button -> MarketRepository.refreshNow())
                .bounds(this.width - 132, 38, 120, 20).build());
        this.addRenderableWidget(Button.builder(UiText.literal("ABC-Preise"),
                button -> Minecraft.getInstance().gui.setScreen(new AbcPricesScreen(this)))
                .bounds(this.width / 2 - 122, this.height - 28, 120, 20).build());
        this.addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> this.onClose())
                .bounds(this.width / 2 + 2, this.height - 28, 120, 20).build());
    }

    private List<MarketRepository.Price> rows() {
        String filter = this.query.toLowerCase(Locale.ROOT);
        // Case-insensitive substring match on "material category"; "ore" matches "iron_ore" in any
        // category, and an empty query matches every row.
        return MarketRepository.prices().stream()
                .filter(price -> (price.material() + " " + price.category()).toLowerCase(Locale.ROOT).contains(filter))
                .toList();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float tick) {
        graphics.centeredText(this.font, this.title, this.width / 2, 10, Theme.title());
        graphics.centeredText(this.font, Component.literal(MarketRepository.status()), this.width / 2, 23, 0xFFB8C2D0);
        List<MarketRepository.Price> prices = rows();
        // Rows fill the space from y 66 down to 36 px above the bottom; a 302 px tall window gives
        // (302 - 102) / 20 = 10 rows.
        int count = Math.max(1, (this.height - 102) / 20);
        // Clamped here because scrolling and filtering can both push the offset past the current
        // list.
        this.scroll = Math.clamp(this.scroll, 0, Math.max(0, prices.size() - count));
        graphics.enableScissor(10, 66, this.width - 10, this.height - 34);
        for (int i = this.scroll; i < Math.min(prices.size(), this.scroll + count); i++) {
            var price = prices.get(i);
            int top = 66 + (i - this.scroll) * 20;
            if (i % 2 == 0)
                graphics.fill(10, top, this.width - 10, top + 20, 0x442A3442);
            String text = price.material() + " · " + price.side() + " " + JobTracker.fmt(price.price()) + " $ · "
                    + price.orders() + " Aufträge";
            graphics.text(this.font, this.font.plainSubstrByWidth(text, this.width - 28), 14, top + 5, 0xFFE7EAF0);
        }
        graphics.disableScissor();
        super.extractRenderState(graphics, x, y, tick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // signum turns any wheel delta into one row; wheel down (negative) raises the offset, and
        // drawing clamps it.
        this.scroll -= (int) Math.signum(vertical);
        return true;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(this.parent);
    }
}
