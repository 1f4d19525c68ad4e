/*
 * Reads a Shards balance from text lines. shards finds labelled lines, and amount turns each value
 * into a number. A result is returned only when every parsable labelled amount agrees.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.OptionalDouble;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses recognizably labelled OP Shards lines in shared UI formats. */
public final class CurrencyBalanceParser {
    private static final Pattern LABEL = Pattern.compile(
            "(?i)^\\s*(?:OP[ -]?)?Shards\\s*(?:[:»|]\\s*)?(.*?)\\s*$");
    private static final Pattern AMOUNT = Pattern.compile(
            "[0-9]+(?:[.,][0-9]+)*(?:\\s*[kmbKMB])?");

    private CurrencyBalanceParser() {}

    public static OptionalDouble shards(List<String> lines) {
        OptionalDouble result = OptionalDouble.empty();
        for (int i = 0; i < lines.size(); i++) {
            String line = clean(lines.get(i));
            Matcher label = LABEL.matcher(line);
            if (!label.matches()) continue;
            String value = label.group(1).trim();
            // A bare label such as "Shards:" takes its value from the next line; that next line is
            // still scanned on its own afterwards.
            if (value.isEmpty() && i + 1 < lines.size()) value = clean(lines.get(i + 1));
            OptionalDouble parsed = amount(value);
            if (parsed.isEmpty()) continue;
            // Two different amounts, such as 1500 and 2000, make the balance ambiguous, so nothing
            // is returned. Repeats of the same value are accepted.
            if (result.isPresent() && result.getAsDouble() != parsed.getAsDouble()) {
                return OptionalDouble.empty();
            }
            result = parsed;
        }
        return result;
    }

    private static OptionalDouble amount(String value) {
        if (!AMOUNT.matcher(value).matches()) return OptionalDouble.empty();
        String number = value.replace(" ", "");
        // The suffix scales the number: "2,5 M" becomes "2,5M", then 2.5 × 1,000,000.
        double multiplier = switch (Character.toLowerCase(number.charAt(number.length() - 1))) {
            case 'k' -> 1_000D;
            case 'm' -> 1_000_000D;
            case 'b' -> 1_000_000_000D;
            default -> 1D;
        };
        if (multiplier != 1D) number = number.substring(0, number.length() - 1);
        // Dots count as thousands separators only in groups of three. "1.234.567" gives 1234567
        // and "1.234,5" gives 1234.5, while "1.5" from "1.5k" stays a decimal and gives 1500.
        if (number.matches("[0-9]{1,3}(?:\\.[0-9]{3})+(?:,[0-9]+)?")) {
            number = number.replace(".", "");
        }
        // Leftover shapes such as "1.2.3" are rejected here.
        if (!number.matches("[0-9]+(?:[.,][0-9]+)?")) return OptionalDouble.empty();
        try {
            double balance = Double.parseDouble(number.replace(',', '.')) * multiplier;
            return Double.isFinite(balance) && balance >= 0 && balance <= Long.MAX_VALUE
                    ? OptionalDouble.of(balance)
                    : OptionalDouble.empty();
        } catch (NumberFormatException ignored) {
            return OptionalDouble.empty();
        }
    }

    private static String clean(String value) {
        return value.replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();
    }
}
