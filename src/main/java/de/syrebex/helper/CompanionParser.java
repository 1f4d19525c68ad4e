/*
 * Turns German server menu text and chat lines into minion and pet records. Every input first has
 * its § formatting codes removed by clean. Minion titles are matched by LEVEL, status comes from
 * keywords in the lowercased joined lore, and pets are recognised by markers in their lore.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class CompanionParser {
    public enum Status { WORKING, FULL, READY, IDLE, UNKNOWN }
    public record Minion(String name, int level, Status status) {}
    public record Pet(String name, boolean active, String effect) {}

    /**
     * Matches a title prefix such as "Holzfäller (Level 12)" to the name "Holzfäller" and level
     * 12. Any text after the closing bracket is ignored.
     */
    private static final Pattern LEVEL = Pattern.compile("(?i)^(.+?)\\s*\\(Level\\s*(\\d+)\\)");
    private static final Pattern ACTIVATED_PET = Pattern.compile("Du hast dein Haustier (.+?) aktiviert", Pattern.CASE_INSENSITIVE);

    private CompanionParser() {}

    public static String activatedPet(String line) {
        var match = ACTIVATED_PET.matcher(clean(line));
        return match.find() ? match.group(1).trim() : null;
    }

    public static boolean petRemoved(String line) {
        return clean(line).contains("Dein Haustier wurde entfernt");
    }


    public static Minion minion(String title, List<String> lore) {
        var match = LEVEL.matcher(clean(title));
        if (!match.find()) return null;
        // A level with too many digits for an int, such as "(Level 99999999999)", makes the whole
        // minion null instead of throwing.
        try { return new Minion(match.group(1).trim(), Integer.parseInt(match.group(2)), status(lore)); }
        catch (NumberFormatException ignored) { return null; }
    }

    /**
     * The checks run in order, so lore containing both "rucksack … voll" and "abholen" counts as
     * FULL. "rucksack" and "voll" may appear anywhere in the joined text.
     */
    public static Status status(List<String> lore) {
        String text = clean(String.join(" ", lore)).toLowerCase(Locale.ROOT);
        if (text.contains("rucksack") && text.contains("voll")) return Status.FULL;
        if (text.contains("abholen")) return Status.READY;
        if (text.contains("gerade arbeiten") || text.contains("status: arbeitet")) return Status.WORKING;
        if (text.contains("arbeiten zu schicken") || text.contains("status: untätig") || text.contains("status: idle")) return Status.IDLE;
        return Status.UNKNOWN;
    }

    public static Pet pet(String title, List<String> lore) {
        String effect = ""; boolean active = false; boolean selectable = false;
        for (String raw : lore) {
            var line = clean(raw).trim();
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.contains("haustier auswählen")) selectable = true;
            // The whole trimmed line must be "aktiv", optionally preceded by "status:" or "status
            // »". A line that merely contains "aktiv" does not count.
            if (lower.matches("(?:status\\s*[:»]\\s*)?aktiv")) active = true;
            int index = lower.indexOf("effekt:");
            // Seven is the length of "effekt:". A later effect line overwrites an earlier one.
            if (index >= 0) effect = line.substring(index + 7).trim();
        }
        // Any one marker makes the entry a pet; otherwise the result is null, so callers skip
        // slots that hold no pet.
        return selectable || active || !effect.isEmpty() ? new Pet(clean(title), active, effect) : null;
    }

    /**
     * Removes colour codes 0-9 and a-f, style codes k-o and the reset code r, in either case.
     */
    private static String clean(String text) { return text.replaceAll("§[0-9a-fk-orA-FK-OR]", ""); }
}
