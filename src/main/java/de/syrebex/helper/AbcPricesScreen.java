/*
 * Lists the repository's current prices in a searchable, scrollable screen. Typing updates query
 * and resets the scroll position. Each frame, rows() rebuilds the filtered, id-sorted list only
 * when the repository's map instance or the query has changed. The refresh button only queues a
 * background refresh; its result shows up on a later frame once the repository swaps in a new map.
 */
package de.syrebex.helper;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AbcPricesScreen extends Screen {
    private final Screen parent;
    /**
     * filteredQuery starts as null, so the first rows() call always filters.
     */
    private String query = "", filteredQuery;
    private int scroll;
    private Map<String, AbcPriceData.Price> filteredSnapshot;
    private List<AbcPriceData.Price> filtered = List.of();
    public AbcPricesScreen(Screen parent) {
        super(UiText.literal("OP-Helper · ABC-Preise")); this.parent = parent;
    }

    @Override
    protected void init() {
        EditBox search = new EditBox(font, 12, 42, Math.max(80, width - 152), 20,
                UiText.literal("Material oder Kategorie suchen"));
        // init also runs again after a resize, so the box is refilled from query; scrolling back
        // to the top keeps a shorter filtered list from starting past its end.
        search.setValue(query); search.setResponder(value -> { query = value; scroll = 0; });
        addRenderableWidget(search);
        addRenderableWidget(Button.builder(UiText.literal("Aktualisieren"),
                button -> AbcPriceRepository.refreshNow()).bounds(width - 132, 42, 120, 20).build());
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose())
                .bounds(width / 2 - 60, height - 28, 120, 20).build());
    }

    private List<AbcPriceData.Price> rows() {
        Map<String, AbcPriceData.Price> snapshot = AbcPriceRepository.prices();
        // The identity check works because the repository replaces its map rather than changing
        // it, and it spares a sort on every frame.
        if (snapshot == filteredSnapshot && query.equals(filteredQuery)) return filtered;
        String text = query.toLowerCase(Locale.ROOT);
        filtered = snapshot.values().stream()
                .filter(price -> (price.id() + " " + price.category()).toLowerCase(Locale.ROOT).contains(text))
                .sorted(Comparator.comparing(AbcPriceData.Price::id)).toList();
        filteredSnapshot = snapshot; filteredQuery = query; return filtered;
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float tick) {
        graphics.centeredText(font, title, width / 2, 10, Theme.title());
        graphics.centeredText(font, font.plainSubstrByWidth(AbcPriceRepository.status(), width - 24),
                width / 2, 25, 0xFFB8C2D0);
        // With height 300 this fits (300 - 110) / 22 = 8 rows; at least one row is always shown.
        List<AbcPriceData.Price> rows = rows(); int count = Math.max(1, (height - 110) / 22);
        // mouseScrolled changes scroll without bounds, so it is clamped here; with 50 rows and 8
        // visible it stays between 0 and 42.
        scroll = Math.clamp(scroll, 0, Math.max(0, rows.size() - count));
        graphics.enableScissor(10, 70, width - 10, height - 34);
        for (int i = scroll; i < Math.min(rows.size(), scroll + count); i++) {
            AbcPriceData.Price row = rows.get(i); int top = 70 + (i - scroll) * 22;
            // Stripes follow the absolute row index, so each row keeps its shade while scrolling.
            if (i % 2 == 0) graphics.fill(10, top, width - 10, top + 22, 0x442A3442);
            String line = row.id() + " · Kauf " + AbcPriceRepository.format(row.buy())
                    + " $ · Verkauf " + AbcPriceRepository.format(row.sell()) + " $";
            graphics.text(font, font.plainSubstrByWidth(line, width - 28), 14, top + 6, 0xFFE7EAF0);
            if (y >= top && y < top + 22 && x >= 10 && x < width - 10)
                graphics.setTooltipForNextFrame(font, List.of(Component.literal(row.id()),
                        UiText.literal("Kategorie: " + row.category()),
                        UiText.literal("ABC-Kauf: " + AbcPriceRepository.format(row.buy()) + " $/Stück"),
                        UiText.literal("ABC-Verkauf: " + AbcPriceRepository.format(row.sell()) + " $/Stück"),
                        UiText.literal("Referenzliste · kein Live-Angebot")), Optional.empty(), x, y);
        }
        if (rows.isEmpty()) graphics.centeredText(font, UiText.literal("Keine passenden ABC-Preise verfügbar"),
                width / 2, 80, 0xFFB8C2D0);
        // The scissor is turned off before super draws the widgets, so the buttons and search box
        // are not clipped.
        graphics.disableScissor(); super.extractRenderState(graphics, x, y, tick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Each wheel event moves exactly one row, whatever its size; scrolling up (positive) moves
        // toward the top.
        scroll -= (int) Math.signum(vertical); return true;
    }

    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
