/*
 * Shows a scrollable, searchable list of shop price quotes, taken either from
 * ShopPriceRepository.current() or from a fixed preview list handed to the package-private
 * constructor. Typing in the search box updates the query and resets the scroll. Each frame,
 * rows() filters the quotes again, the scroll offset is clamped, and the visible rows are drawn,
 * with a tooltip for the hovered row. The reset button opens a confirmation dialog and clears the
 * repository only for the server context that was active when it was clicked.
 */
package de.syrebex.helper;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lists locally observed shop prices with search and reset. */
public final class ShopPricesScreen extends Screen {
    private final Screen parent;
    private final List<ShopPriceRepository.Quote> preview;
    private String query = ""; private int scroll;
    public ShopPricesScreen(Screen parent) { this(parent, null); }
    /**
     * A non-null preview switches the screen into preview mode: those quotes are shown instead of
     * repository data, the reset button is disabled and a different info line is drawn.
     */
    ShopPricesScreen(Screen parent, List<ShopPriceRepository.Quote> preview) {
        super(UiText.literal("OP-Helper · beobachtete Shoppreise")); this.parent = parent; this.preview = preview; }
    @Override protected void init() {
        EditBox search = new EditBox(font, 12, 44, Math.max(80, width - 156), 20, UiText.literal("Item suchen"));
        // The scroll resets to 0 so that a narrower filter starts at the top. Any remaining
        // out-of-range offset is clamped in the next render.
        search.setValue(query); search.setResponder(value -> { query = value; scroll = 0; }); addRenderableWidget(search);
        Button clear = addRenderableWidget(Button.builder(UiText.literal("Zurücksetzen"), button -> {
            // The context key is captured when the button is clicked. If the key changed while the
            // dialog was open, confirming clears nothing. Either way the dialog returns to this
            // screen.
            String context = ServerContext.key(); minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
                if (confirmed && context.equals(ServerContext.key())) ShopPriceRepository.clearCurrent();
                minecraft.gui.setScreen(this);
            }, UiText.literal("Shoppreise zurücksetzen?"), UiText.literal("Nur die beobachteten Preise dieses Spielers und Servers werden gelöscht."))); })
                .bounds(width - 132, 44, 120, 20).build());
        // This is evaluated only in init, so it reflects the repository state at the time the
        // screen was (re)initialised.
        clear.active = preview == null && !ShopPriceRepository.current().isEmpty();
        addRenderableWidget(Button.builder(UiText.literal("Zurück"), button -> onClose()).bounds(width / 2 - 60, height - 28, 120, 20).build());
    }
    /**
     * The filter is a case-insensitive substring match on name and material joined by a space, so
     * an empty query keeps every quote. For example, query "Dia" becomes "dia" and matches a quote
     * whose material is DIAMOND.
     */
    private List<ShopPriceRepository.Quote> rows() {
        String filter = query.toLowerCase(Locale.ROOT);
        return (preview == null ? ShopPriceRepository.current() : preview).stream()
                .filter(quote -> (quote.name() + " " + quote.material()).toLowerCase(Locale.ROOT).contains(filter)).toList();
    }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tick) {
        graphics.centeredText(font, title, width / 2, 10, Theme.title());
        String info = preview == null ? "Shop-Vorschau selbst öffnen · Preise werden lokal erfasst"
                : "Synthetische Vorschau · keine echten Shopdaten";
        graphics.centeredText(font, Component.literal(font.plainSubstrByWidth(info, width - 24)), width / 2, 25, 0xFFB8C2D0);
        // Rows are 32 px high and the area outside the list takes 106 px. With height 240 that
        // gives (240-106)/32 = 4 rows, and at least 1 is always shown.
        List<ShopPriceRepository.Quote> quotes = rows(); int visible = Math.max(1, (height - 106) / 32);
        // Scroll is kept within 0..size-visible, for example 0..6 for 10 quotes with 4 visible.
        // The scissor clips drawing to the list area between y 72 and height-34.
        scroll = Math.clamp(scroll, 0, Math.max(0, quotes.size() - visible)); graphics.enableScissor(10, 72, width - 10, height - 34);
        if (quotes.isEmpty()) graphics.text(font, "Noch keine passenden Shoppreise für diesen Spieler/Server.", 14, 78, 0xFFB8C2D0);
        for (int i = scroll; i < Math.min(quotes.size(), scroll + visible); i++) {
            ShopPriceRepository.Quote quote = quotes.get(i); int y = 72 + (i - scroll) * 32;
            // Stripes follow the absolute index, so each quote keeps its shading while scrolling.
            if (i % 2 == 0) graphics.fill(10, y, width - 10, y + 32, 0x442A3442);
            graphics.text(font, font.plainSubstrByWidth(quote.name() + " · " + quote.material(), width - 28), 14, y + 3, Theme.title());
            String price = "Kauf: " + format(quote.buyPerItem()) + " · Verkauf: " + format(quote.sellPerItem()) + " $/Item";
            graphics.text(font, font.plainSubstrByWidth(price, width - 28), 14, y + 17, 0xFFE7EAF0);
            // The hover test uses the same row rectangle as the stripe fill. The observation
            // timestamp is formatted in the system time zone.
            if (mouseX >= 10 && mouseX < width - 10 && mouseY >= y && mouseY < y + 32) {
                String observed = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault())
                        .format(Instant.ofEpochMilli(quote.observedAt()));
                graphics.setTooltipForNextFrame(font, List.of(Component.literal(quote.name()), Component.literal(price),
                        UiText.literal("Vorschau-Menge: " + quote.quantity()), UiText.literal("Beobachtet: " + observed),
                        UiText.literal("Zuletzt geöffnetes Angebot, keine Verkaufsgarantie")), Optional.empty(), mouseX, mouseY);
            }
        }
        graphics.disableScissor(); super.extractRenderState(graphics, mouseX, mouseY, tick);
    }
    /**
     * NaN or infinite prices are shown as a dash instead of being formatted.
     */
    private static String format(double value) { return Double.isFinite(value) ? JobTracker.fmt(value) : "—"; }
    /**
     * Each wheel event moves one row, and scrolling up (positive vertical) lowers the offset. The
     * value may briefly leave the valid range until the next render clamps it.
     */
    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { scroll -= (int) Math.signum(vertical); return true; }
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
