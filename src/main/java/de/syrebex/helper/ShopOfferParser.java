/*
 * Reads a shop offer from lore text lines. Each line that matches a labelled field, after
 * section-sign formatting codes are removed, supplies the quantity, the buy price or the sell
 * price. parse returns null on a repeated field, a malformed number, a price without a trailing
 * dollar sign or oversized input, and also when there is no quantity or no price. Offer derives
 * per-item prices by dividing by the quantity.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parst sichtbare SyreBex-Shopangebote; Listen werden hart begrenzt. */
public final class ShopOfferParser {
    /**
     * Case-insensitive; leading spaces and bullet characters are allowed, and the value is
     * captured without surrounding whitespace.
     */
    private static final Pattern FIELD = Pattern.compile("(?i)^[\\s•»]*(Anzahl|Kaufpreis|Verkaufspreis)\\s*:\\s*(.*?)\\s*$");

    public record Offer(long quantity, Double buy, Double sell) {
        /**
         * A missing price yields NaN; parse only builds offers with a quantity of at least 1.
         */
        public double buyPerItem() {
            return buy == null ? Double.NaN : buy / quantity;
        }

        public double sellPerItem() {
            return sell == null ? Double.NaN : sell / quantity;
        }
    }

    private ShopOfferParser() {
    }

    public static Offer parse(List<String> rawLines) {
        if (rawLines.size() > 128) return null;
        Long quantity = null;
        Double buy = null, sell = null;
        boolean seenBuy = false, seenSell = false;
        for (String raw : rawLines) {
            // Besides the 128-line cap, a single line longer than 4096 characters rejects the
            // whole offer.
            if (raw.length() > 4096) return null;
            Matcher m = FIELD.matcher(raw.replaceAll("§[0-9a-fk-orA-FK-OR]", ""));
            if (!m.matches()) continue;
            String key = m.group(1).toLowerCase(Locale.ROOT);
            String value = m.group(2);
            try {
                if (key.equals("anzahl")) {
                    if (quantity != null) return null;
                    double parsed = number(value);
                    // The quantity must be a whole number from 1 to Integer.MAX_VALUE, so values
                    // such as 2,5 or 0 reject the offer.
                    if (parsed < 1 || parsed > Integer.MAX_VALUE || parsed != Math.rint(parsed)) return null;
                    quantity = (long) parsed;
                } else {
                    // The price must end with $, which is removed before parsing; for example,
                    // "1.250,50$" gives 1250.5.
                    if (!value.endsWith("$")) return null;
                    double price = number(value.substring(0, value.length() - 1).trim());
                    if (key.equals("kaufpreis")) { if (seenBuy) return null; buy = price; seenBuy = true; }
                    else { if (seenSell) return null; sell = price; seenSell = true; }
                }
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
        // At least one of the two prices must have appeared; the other one stays null.
        return quantity == null || (!seenBuy && !seenSell) ? null : new Offer(quantity, buy, sell);
    }

    /**
     * Dots are read as thousands separators only in full groups of three, so 1.234.567,8 →
     * 1234567.8 and 1.234 → 1234. Otherwise a single dot or comma acts as the decimal separator,
     * so 12.5 → 12.5.
     */
    private static double number(String value) {
        if (value.matches("[0-9]{1,3}(?:\\.[0-9]{3})+(?:,[0-9]+)?")) value = value.replace(".", "");
        if (!value.matches("[0-9]+(?:[.,][0-9]+)?")) throw new IllegalArgumentException("Ungültige Zahl");
        double result = Double.parseDouble(value.replace(',', '.'));
        // Ein Wert mit Ziffern ungleich null darf nicht auf 0 fallen.
        if (!Double.isFinite(result) || result < 0 || result > Long.MAX_VALUE || result == 0 && value.matches(".*[1-9].*"))
            throw new IllegalArgumentException("Außerhalb des Wertebereichs");
        return result;
    }
}
