/*
 * Parses a world name, ignoring formatting codes, into a kind and index: 'Farmwelt 3' gives
 * farm/3, 'nether12' nether/12 and 'Server » End' end/0, while index 0, three-digit numbers and
 * any other text give null; label turns the pair back into display text.
 */
package de.syrebex.helper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

record RtpWorld(String kind, int index) {
    private static final Pattern INDEXED = Pattern.compile(
            "(?i)\\b(farmwelt|nether)\\s*(\\d{1,2})\\b");
    static RtpWorld parse(String text) {
        if (text == null || text.length() > 512) return null;
        String clean = text.replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();
        Matcher matcher = INDEXED.matcher(clean);
        if (matcher.find()) {
            int index = Integer.parseInt(matcher.group(2));
            return index > 0
                    ? new RtpWorld(matcher.group(1).equalsIgnoreCase("farmwelt") ? "farm" : "nether",
                            index)
                    : null;
        }
        return clean.toLowerCase(Locale.ROOT).matches("(?:server\\s*[:»|]?\\s*)?end")
                ? new RtpWorld("end", 0)
                : null;
    }
    String label() {
        return switch (kind) {
            case "farm" -> "Farmwelt " + index;
            case "nether" -> "Nether " + index;
            default -> "End";
        };
    }
}
