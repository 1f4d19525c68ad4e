package de.syrebex.helper;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** Cleanup for auction item text so it can be compared. */
public final class AuctionIdentity {
    private static final Pattern FORMAT = Pattern.compile("(?i)§[0-9a-fk-orx]");
    private static final Pattern INVISIBLE = Pattern.compile("[\\u200b\\ufeff]");
    private static final Pattern SPACES = Pattern.compile("\\s+");

    private AuctionIdentity() {}

    /** Strips formatting codes and invisible characters, collapses whitespace and lowercases. */
    public static String key(String text) {
        if (text == null) return "";
        // Formatting codes are removed before NFC so that composed and decomposed accents compare
        // equal.
        String normalized = Normalizer.normalize(FORMAT.matcher(text).replaceAll(""), Normalizer.Form.NFC)
                .replace('\u00a0', ' ')
                .replace('\u202f', ' ');
        // Zero-width characters are removed after the space replacements so that strip sees no
        // hidden edges.
        normalized = INVISIBLE.matcher(normalized).replaceAll("").strip();
        return SPACES.matcher(normalized).replaceAll(" ").toLowerCase(Locale.ROOT);
    }

    /** Makes namespaced and plain Minecraft item ids equivalent. */
    public static String material(String value) {
        String result = value == null ? "" : value.strip().toLowerCase(Locale.ROOT);
        return result.startsWith("minecraft:") ? result.substring("minecraft:".length()) : result;
    }

    /** Normalized lore without empty lines and item instance id lines. */
    public static List<String> contentLore(List<String> lore) {
        if (lore == null) return List.of();
        return lore.stream()
                .map(AuctionIdentity::key)
                .filter(line -> !line.isEmpty())
                .filter(line -> !INSTANCE_ID.matcher(line).matches())
                .toList();
    }

    /**
     * Removes auction state lines such as seller, durability, bids and end time
     * for comparisons; all other lore lines are kept.
     */
    public static List<String> comparisonLore(List<String> lore) {
        return contentLore(lore).stream()
                .filter(line -> !line.matches(
                        "^(?:spieler|haltbarkeit|startgebot|sofortkauf|aktuelles gebot|gesamt gebote|endet in)\\s*:.*"))
                .toList();
    }

    /**
     * A UUID is 32 hex digits or the dashed 8-4-4-4-12 form, lowercase only because key lowercases
     * every line.
     */
    private static final String UUID = "(?:[0-9a-f]{32}|[0-9a-f]{8}(?:-[0-9a-f]{4}){3}-[0-9a-f]{12})";
    /**
     * An optional bullet and an optional label such as "uuid:" or "item-id #" are allowed, but the
     * line must contain nothing besides the id.
     */
    private static final Pattern INSTANCE_ID = Pattern.compile(
            "^(?:[➥↪•]\\s*)?(?:(?:item[ _-]?)?(?:uuid|uid|unique[ _-]?id|id)\\s*[:»=#]\\s*)?" + UUID + "$");
}
