/*
 * Shows the auction list from AuctionRepository in a centered panel that scrolls by whole rows,
 * and returns to the screen it was opened from when closed. init places a refresh button, which
 * asks the repository to reload, and a close button along the panel's bottom edge. Each frame,
 * extractRenderState rereads the list and the status text and recomputes the panel geometry from
 * the current window size. It then draws one 58-pixel row for each visible auction. The only state
 * kept between frames is the scroll offset, which mouseScrolled moves and which both methods clamp
 * against the current list size.
 */
package de.syrebex.helper;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AuctionScreen extends Screen {
    private static final int PANEL_WIDTH = 520;
    private static final int ROW_HEIGHT = 58;

    private final Screen parent;
    /**
     * Index of the first auction drawn; it is clamped before use because the list can shrink
     * between frames.
     */
    private int scrollRows;

    public AuctionScreen(final Screen parent) {
        super(UiText.literal("OP-Helper · Auktionen"));

        this.parent = parent;
    }

    @Override
    protected void init() {
        // This geometry is repeated in extractRenderState and mouseScrolled. For example, a
        // 400×240 window gives a 388×228 panel at left 6, top 6, so six pixels of margin stay on
        // each side.
        final int panelWidth = Math.min(PANEL_WIDTH, this.width - 12);
        final int left = (this.width - panelWidth) / 2;
        final int panelHeight = Math.min(270, this.height - 12);
        final int top = (this.height - panelHeight) / 2;

        // The button only starts a reload; new rows appear when a later frame reads
        // AuctionRepository.auctions() again.
        this.addRenderableWidget(Button.builder(UiText.literal("Aktualisieren"), button -> AuctionRepository.refreshNow())
                .bounds(left + 8, top + panelHeight - 28, 118, 20)
                .build());
        this.addRenderableWidget(Button.builder(UiText.literal("Schließen"), button -> this.onClose())
                .bounds(left + panelWidth - 108, top + panelHeight - 28, 100, 20)
                .build());
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partialTick) {
        final List<AuctionRepository.Auction> auctions = AuctionRepository.auctions();
        final int panelWidth = Math.min(PANEL_WIDTH, this.width - 12);
        final int panelHeight = Math.min(270, this.height - 12);
        final int left = (this.width - panelWidth) / 2;
        final int top = (this.height - panelHeight) / 2;
        // The list area leaves 48 pixels above for the title and status and 34 below for the
        // buttons. A full 270-pixel panel leaves 188 pixels, and 188 / 58 gives 3 rows; the count
        // is never below 1.
        final int viewportTop = top + 48;
        final int viewportBottom = top + panelHeight - 34;
        final int visibleRows = Math.max(1, (viewportBottom - viewportTop) / ROW_HEIGHT);

        // With 10 auctions and 3 visible rows, the offset stays within 0..7; with 2 auctions it is
        // forced to 0.
        this.scrollRows = Math.max(0, Math.min(this.scrollRows, Math.max(0, auctions.size() - visibleRows)));

        graphics.fill(left - 3, top - 3, left + panelWidth + 3, top + panelHeight + 3, 0xFF08090D);
        graphics.fill(left - 1, top - 1, left + panelWidth + 1, top + panelHeight + 1, 0xFF614980);
        graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xF016171D);
        graphics.fill(left, top, left + panelWidth, top + 2, Theme.bar());
        graphics.centeredText(this.font, UiText.literal("SYREBEX · AUKTIONEN"), this.width / 2, top + 8, Theme.title());
        graphics.centeredText(this.font, Component.literal(AuctionRepository.status()), this.width / 2, top + 22, 0xFFB8C2D0);

        if (auctions.isEmpty()) {
            final String heading = AuctionRepository.hasLoaded()
                    ? "Keine aktiven Auktionen gefunden"
                    : "Noch keine Auktionen geladen";
            graphics.centeredText(this.font, UiText.literal(heading), this.width / 2, viewportTop + 16, 0xFFE7EAF0);
            graphics.centeredText(this.font, UiText.literal("Aktualisiere die Liste oder prüfe die API-Verbindung."),
                    this.width / 2, viewportTop + 30, 0xFFB8C2D0);
        } else {
            // Clips the rows to the list area so a row that runs past the viewport is cut off
            // instead of covering the buttons.
            graphics.enableScissor(left + 5, viewportTop, left + panelWidth - 5, viewportBottom);
            for (int i = this.scrollRows; i < Math.min(auctions.size(), this.scrollRows + visibleRows); i++) {
                final AuctionRepository.Auction auction = auctions.get(i);
                final int y = viewportTop + (i - this.scrollRows) * ROW_HEIGHT;

                // Shading follows the list index, not the screen position, so each stripe stays
                // with its auction while scrolling.
                if (i % 2 == 0) {
                    graphics.fill(left + 6, y, left + panelWidth - 6, y + ROW_HEIGHT, 0x442A3442);
                }

                graphics.text(this.font, Component.literal(auction.item()), left + 12, y + 4, Theme.title(), false);
                graphics.text(this.font, UiText.literal("Kategorie: " + auction.category()), left + 12, y + 17,
                        0xFFE7EAF0, false);
                // Seller IDs longer than 16 characters are cut to their first 8 plus an ellipsis;
                // IDs of up to 16 characters are shown whole.
                final String seller = auction.seller().length() > 16
                        ? auction.seller().substring(0, 8) + "…"
                        : auction.seller();
                graphics.text(this.font,
                        UiText.literal("Verkäufer-ID: " + seller + "  ·  Ende " + date(auction.endTime())),
                        left + 12, y + 30, 0xFFB8C2D0, false);
                final String details = "Start " + price(auction.startPrice()) + "  ·  Gebot " + price(auction.currentBid())
                        + "  ·  Bietende " + auction.bidCount() + "  ·  Menge " + auction.amount();
                graphics.text(this.font, Component.literal(details), left + 12, y + 43, 0xFFB8C2D0, false);
            }
            graphics.disableScissor();

            // The footer appears only when not everything fits; with 10 auctions, offset 7 and 3
            // rows it reads "8–10/10".
            if (auctions.size() > visibleRows) {
                graphics.centeredText(this.font, UiText.literal("Mausrad: scrollen · "
                        + (this.scrollRows + 1) + "–"
                        + Math.min(auctions.size(), this.scrollRows + visibleRows)
                        + "/" + auctions.size()), this.width / 2, top + panelHeight - 14, 0xFFB8C2D0);
            }
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalAmount,
            final double verticalAmount) {
        final int panelHeight = Math.min(270, this.height - 12);
        // panelHeight − 82 equals the viewport height computed in extractRenderState, (panelHeight
        // − 34) − 48, so both methods clamp to the same maximum.
        final int visibleRows = Math.max(1, (panelHeight - 82) / ROW_HEIGHT);
        // A negative amount moves one row down and any other amount one row up, however far the
        // wheel turned; the event is always reported as handled.
        this.scrollRows = Math.max(0, Math.min(
                this.scrollRows + (verticalAmount < 0.0 ? 1 : -1),
                Math.max(0, AuctionRepository.auctions().size() - visibleRows)));
        return true;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    /**
     * Parses an ISO-8601 instant and formats it as day.month. hour:minute in the system time zone;
     * text that fails to parse is shown unchanged.
     */
    private static String date(final String text) {
        try {
            return DateTimeFormatter.ofPattern("dd.MM. HH:mm")
                    .withZone(ZoneId.systemDefault())
                    .format(Instant.parse(text));
        } catch (final DateTimeException invalid) {
            return text;
        }
    }

    /**
     * Text that Double.parseDouble accepts is formatted by JobTracker.fmtCompact with a dollar
     * sign; any other text is shown as received.
     */
    private static String price(final String text) {
        try {
            return JobTracker.fmtCompact(Double.parseDouble(text)) + " $";
        } catch (final NumberFormatException invalid) {
            return text;
        }
    }
}
