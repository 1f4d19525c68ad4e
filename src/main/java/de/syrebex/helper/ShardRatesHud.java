/*
 * Builds and draws the HUD box listing exchange rates whose target is OP-Shards. lines() formats
 * each rate as its name, its value and an optional signed percent change against its base.
 * bounds() sizes the box from the row count and places it through HudPlacement, either at a corner
 * or at a stored free position. setPosition and nudge write a free position into the settings
 * object. render draws in game only when the overlay is on, a player exists and the HUD is not
 * hidden; draw serves both that path and a preview flag.
 */
package de.syrebex.helper;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ShardRatesHud {
    private ShardRatesHud() {
    }

    /** Sichtbare Kurszeilen der OP-Shards-Kurse. */
    public static List<String> lines() {
        return lines(ExchangeRateRepository.rates().stream()
                .filter(rate -> rate.target().equals("OP-Shards")).toList());
    }

    /**
     * A negative exchangeRate shows as a dash. The change suffix appears only when it is enabled
     * and percentChange is finite; for example, 12.34 prints as " (+12,3%)" because the German
     * locale uses a decimal comma.
     */
    private static List<String> lines(List<ExchangeRateRepository.Rate> rates) {
        return rates.stream().map(rate -> {
                    String value = rate.exchangeRate() < 0
                            ? "—"
                            : JobTracker.fmt(rate.exchangeRate());
                    double change = RateMath.percentChange(rate.base(),
                            rate.exchangeRate());
                    String extra = ModuleConfig.get().shardRateShowChange
                            && Double.isFinite(change)
                                    ? String.format(Locale.GERMANY, " (%+.1f%%)",
                                            change)
                                    : "";
                    return rate.name() + ": " + value + extra;
                })
                .toList();
    }

    /**
     * Height is a 28-pixel frame plus 12 per row, capped to leave 8 pixels on each side; for
     * example, 5 rows give 88, but on a 60-high screen the box gets 44. Both dimensions are at
     * least 1.
     */
    public static HudPlacement.Box bounds(int w, int h) {
        int rows = (int) ExchangeRateRepository.rates().stream()
                .filter(rate -> rate.target().equals("OP-Shards")).count();
        int width = Math.max(1, Math.min(210, w - 16));
        int height = Math.max(1, Math.min(28 + rows * 12, h - 16));
        ModuleConfig.Settings c = ModuleConfig.get();
        return c.shardRateCustomPosition
                ? HudPlacement.free(c.shardRateX, c.shardRateY, w, h, width,
                        height)
                : HudPlacement.corner(c.shardRateCorner, w, h, width, height);
    }

    /**
     * Converts the pixel position into stored coordinates with HudPlacement.fromPixel, using the
     * current box size, and switches the HUD to free placement.
     */
    public static void setPosition(int x, int y, int w, int h) {
        HudPlacement.Box box = bounds(w, h);
        ModuleConfig.Settings c = ModuleConfig.get();
        c.shardRateCustomPosition = true;
        c.shardRateX = HudPlacement.fromPixel(x, w, box.width());
        c.shardRateY = HudPlacement.fromPixel(y, h, box.height());
    }

    /**
     * Moves relative to where the box is drawn now, so a corner-placed HUD becomes free at its
     * current spot plus the offset.
     */
    public static void nudge(int dx, int dy, int w, int h) {
        HudPlacement.Box box = bounds(w, h);
        setPosition(box.x() + dx, box.y() + dy, w, h);
    }

    public static void render(GuiGraphicsExtractor g) {
        Minecraft client = Minecraft.getInstance();
        if (!ModuleConfig.get().shardRateOverlay || client.player == null
                || client.gui.hud.isHidden())
            return;
        draw(g, client.getWindow().getGuiScaledWidth(),
                client.getWindow().getGuiScaledHeight(), false);
    }

    /**
     * The same filtered list feeds lines(rates) and the per-row lookup, so index i in lines
     * matches rates.get(i).
     */
    static void draw(GuiGraphicsExtractor g, int sw, int sh, boolean preview) {
        Minecraft client = Minecraft.getInstance();
        List<ExchangeRateRepository.Rate> rates = ExchangeRateRepository
                .rates().stream().filter(rate -> rate.target().equals("OP-Shards"))
                .toList();
        List<String> lines = lines(rates);
        HudPlacement.Box box = bounds(sw, sh);
        int width = box.width();
        int height = box.height();
        int x = box.x();
        int y = box.y();
        // The background is filled before the size check, so a box too small for text still shows
        // as a dark rectangle.
        g.fill(x, y, x + width, y + height, 0xC010141B);
        if (height < 28 || width < 16)
            return;
        g.text(client.font,
                client.font.plainSubstrByWidth(
                        preview ? "Händlerkurse · HUD-Vorschau"
                                : "OP-Shards/Item · % ggü. Basis",
                        width - 10),
                x + 5, y + 4, Theme.title());
        // A row is drawn only while its text, starting at 18 + i*12 and taking a further 9 pixels,
        // ends at least 12 above the bottom, leaving room for the status line at height - 10. For
        // example, with height 88, rows 0..4 fit, since 18+48+9 = 75 ≤ 76.
        for (int i = 0; i < lines.size()
                && 18 + i * 12 + 9 <= height - 12; i++) {
            ExchangeRateRepository.Rate rate = rates.get(i);
            RateTrend.draw(g, x + 5, y + 19 + i * 12, rate.base(),
                    rate.exchangeRate());
            // Row text moves 10 pixels further right when trend arrows are enabled.
            int inset = ModuleConfig.get().rateTrendArrows ? 15 : 5;
            g.text(client.font,
                    client.font.plainSubstrByWidth(lines.get(i), width - inset - 5),
                    x + inset, y + 18 + i * 12, 0xFFE7EAF0);
        }
        Instant updated = ExchangeRateRepository.updatedAt();
        // With no update time it reports no API rates yet. Otherwise it prints day and time in the
        // system zone, prefixed Cache when the API is reported unavailable.
        String status = updated == null
                ? "Noch keine API-Kurse"
                : (ExchangeRateRepository.apiUnavailable() ? "Cache: " : "Stand: ")
                        + DateTimeFormatter.ofPattern("dd.MM. HH:mm")
                                .withZone(ZoneId.systemDefault()).format(updated);
        g.text(client.font, client.font.plainSubstrByWidth(status, width - 10), x + 5,
                y + height - 10, 0xFFB8C2D0);
    }
}
