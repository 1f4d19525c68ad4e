package de.syrebex.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Expansion for short auction amounts using 1k, 1m and 1b. */
public final class AmountShortcuts {
    /**
     * Digits may contain underscores and at most one dot or comma fraction, followed by k, m or b
     * in either case; a sign is not accepted.
     */
    private static final Pattern SHORT = Pattern.compile(
            "(?i)^([0-9_]+(?:[.,][0-9_]+)?)([kmb])$");

    private AmountShortcuts() {}

    public static boolean isPriceTitle(String title) {
        if (title == null) return false;
        // Colour codes and separators become single spaces, so "SyreBex » AH » Bieten" reduces to
        // "syrebex ah bieten" and then "bieten".
        String normalized = title.replaceAll("(?i)§[0-9A-FK-ORX]", "")
                .replace('\u00a0', ' ')
                .toLowerCase(Locale.ROOT)
                .replaceAll("[»›:|\\-]+", " ")
                .trim()
                .replaceAll("\\s+", " ");
        normalized = normalized.replaceFirst("^syrebex ", "")
                .replaceFirst("^(?:auktionshaus|auktion|ah) ", "");
        return normalized.matches("(?:preis setzen|geld abheben|geld einzahlen|bieten)")
                || normalized.matches(
                        "(?:(?:bitte )?(?:setze|setze dein|setze deinen|gib|gib dein|gib deinen) )?"
                        + "(?:startgebot|sofortkauf(?:preis| preis)?)"
                        + "(?: (?:setzen|festlegen|eingeben|ändern|ein))?");
    }

    /**
     * Converts 1k = 1000, 1m = 1000000 and 1b = 1000000000. Fractions are
     * supported for convenient numbers such as 1.5m. Results that are not
     * positive or exceed the int range leave the input unchanged.
     */
    public static String expand(String input) {
        Matcher match = SHORT.matcher(input.trim());
        if (!match.matches()) return input;

        try {
            // Underscores are dropped and a comma is read as a decimal point: "1,5m" gives 1.5.
            BigDecimal amount = new BigDecimal(match.group(1).replace("_", "").replace(',', '.'));
            long factor = switch (match.group(2).toLowerCase(Locale.ROOT)) {
                case "k" -> 1_000L;
                case "m" -> 1_000_000L;
                case "b" -> 1_000_000_000L;
                default -> 1L;
            };
            BigDecimal result = amount.multiply(BigDecimal.valueOf(factor))
                    .setScale(0, RoundingMode.HALF_UP);
            // "3b" is 3000000000, above 2147483647, and "0k" is not positive; both return the
            // input unchanged.
            if (result.signum() <= 0 || result.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0) {
                return input;
            }
            return result.toPlainString();
        } catch (NumberFormatException ignored) {
            return input;
        }
    }
}
