/*
 * Holds the helper's user settings in static fields and keeps them as pretty-printed JSON in the
 * Fabric config directory. load lays the file over the built-in defaults: it clamps numbers,
 * accepts only known accents and passes the command list through sanitize. save writes every field
 * back through the Saved record. Number setters clamp their input and the accent setter ignores
 * unknown names. The command list is a mutable list that setEnabled and move change in place,
 * matched through find, while entries hands out an unmodifiable copy.
 */
package de.syrebex.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class HelperConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE =
            FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper.json");

    private static boolean visible = true;
    private static String accent = "gold";
    private static boolean autoFly;
    private static boolean inventoryWarning;
    private static boolean afkWarning;
    private static boolean rarityHighlight;
    private static boolean boldTooltips;
    private static boolean warningSound;
    private static boolean warningInChat;
    private static int inventoryWarningSeconds = 60;
    private static int afkMinutes = 5;
    private static boolean offhandBlocked;
    /**
     * Starts from the default command list, so a missing or unreadable file still leaves a full
     * set.
     */
    private static List<Entry> entries = defaults();

    private HelperConfig() {}

    /**
     * One command shortcut: the chat command, its display label and whether it is switched on.
     */
    public record Entry(String command, String label, boolean enabled) {
        public String tooltipText() {
            return command + " – " + label;
        }
    }

    /**
     * Returns a fresh mutable list on each call, so callers can change it without touching other
     * copies. It is also the allow-list that sanitize checks saved entries against.
     */
    private static List<Entry> defaults() {
        return new ArrayList<>(
                List.of(
                        new Entry("/bank", "Bank", true),
                        new Entry("/ah", "Auktionshaus", true),
                        new Entry("/markt", "Markt", true),
                        new Entry("/merchant", "Händler", true),
                        new Entry("/quest", "Quest", true),
                        new Entry("/tresor", "Tresor", true),
                        new Entry("/ec", "Endertruhe", true),
                        new Entry("/belohnung", "Belohnung", true),
                        new Entry("/freunde", "Freunde", true),
                        new Entry("/pets", "Pets", true),
                        new Entry("/minion", "Minions", true),
                        new Entry("/plot menu", "Plot", true),
                        new Entry("/home", "Home", true),
                        new Entry("/nav", "Navigation", true),
                        new Entry("/craft", "Werkbank", true),
                        new Entry("/anvil", "Amboss", true)));
    }

    /**
     * Rebuilds the saved command list against the defaults. Saved order and enabled flags are
     * kept, command and label always come from the default, /minions is read as /minion, and
     * unknown, null or repeated commands are dropped. Defaults missing from the file are then
     * appended in default order, switched on. For example, [/AH off, /foo, /ah] becomes /ah off
     * first, followed by the other fifteen defaults.
     */
    static List<Entry> sanitize(List<Entry> savedEntries) {
        List<Entry> allowed = defaults();
        List<Entry> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (savedEntries != null) {
            for (Entry stored : savedEntries) {
                if (stored == null || stored.command() == null) continue;
                String key = stored.command().trim().toLowerCase(Locale.ROOT);
                if (key.equals("/minions")) key = "/minion";
                for (Entry permitted : allowed) {
                    // seen.add is reached only on a match, so the first occurrence of a command
                    // wins and later duplicates find no match.
                    if (permitted.command().equalsIgnoreCase(key) && seen.add(key)) {
                        result.add(
                                new Entry(permitted.command(), permitted.label(), stored.enabled()));
                        break;
                    }
                }
            }
        }
        for (Entry permitted : allowed) {
            String key = permitted.command().toLowerCase(Locale.ROOT);
            // Default commands are already lower case, so these keys line up with the keys
            // recorded above.
            if (seen.add(key)) result.add(permitted);
        }
        return result;
    }

    public static void load() {
        // Without a file every field keeps its default.
        if (!Files.exists(FILE)) return;
        try (Reader reader = Files.newBufferedReader(FILE)) {
            Saved saved = GSON.fromJson(reader, Saved.class);
            // A file that parses to nothing leaves the defaults untouched.
            if (saved == null) return;
            visible = saved.visible;
            autoFly = saved.autoFly;
            inventoryWarning = saved.inventoryWarning;
            afkWarning = saved.afkWarning;
            rarityHighlight = saved.rarityHighlight;
            boldTooltips = saved.boldTooltips;
            warningSound = saved.warningSound;
            warningInChat = saved.warningInChat;
            offhandBlocked = saved.offhandBlocked;
            // A missing number becomes its default and a stored number is clamped, so 500 seconds
            // loads as 300 and 0 minutes as 1.
            inventoryWarningSeconds =
                    saved.inventoryWarningSeconds == null
                            ? 60
                            : Math.clamp(saved.inventoryWarningSeconds, 10, 300);
            afkMinutes = saved.afkMinutes == null ? 5 : Math.clamp(saved.afkMinutes, 1, 30);
            // An unknown or missing accent keeps the current one.
            if (saved.accent != null && Theme.isKnownAccent(saved.accent)) accent = saved.accent;
            entries = sanitize(saved.entries);
        } catch (Exception ignored) {
            // Any read or parse failure restores the default command list; fields assigned before
            // the failure keep their new values.
            entries = defaults();
        }
    }

    /**
     * Writes all settings, creating the config directory first. Failures are swallowed and the
     * values in memory stay as they are.
     */
    public static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                // The arguments follow Saved's component order, with entries between boldTooltips
                // and warningSound. Swapping two booleans would still compile but store them under
                // the wrong keys.
                GSON.toJson(
                        new Saved(
                                visible,
                                accent,
                                autoFly,
                                inventoryWarning,
                                afkWarning,
                                rarityHighlight,
                                boldTooltips,
                                entries,
                                warningSound,
                                warningInChat,
                                inventoryWarningSeconds,
                                afkMinutes,
                                offhandBlocked),
                        writer);
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static String accent() {
        return accent;
    }

    public static void setAccent(String value) {
        if (Theme.isKnownAccent(value)) accent = value;
    }

    public static boolean isAutoFlyEnabled() {
        return autoFly;
    }

    public static void setAutoFlyEnabled(boolean value) {
        autoFly = value;
    }

    public static boolean isInventoryWarningEnabled() {
        return inventoryWarning;
    }

    public static void setInventoryWarningEnabled(boolean value) {
        inventoryWarning = value;
    }

    public static boolean isAfkWarningEnabled() {
        return afkWarning;
    }

    public static void setAfkWarningEnabled(boolean value) {
        afkWarning = value;
    }

    public static boolean isRarityHighlightEnabled() {
        return rarityHighlight;
    }

    public static void setRarityHighlightEnabled(boolean value) {
        rarityHighlight = value;
    }

    public static boolean isBoldTooltipsEnabled() {
        return boldTooltips;
    }

    public static void setBoldTooltipsEnabled(boolean value) {
        boldTooltips = value;
    }

    public static boolean warningSound() {
        return warningSound;
    }

    public static void setWarningSound(boolean value) {
        warningSound = value;
    }

    public static boolean warningInChat() {
        return warningInChat;
    }

    public static void setWarningInChat(boolean value) {
        warningInChat = value;
    }

    public static int inventoryWarningSeconds() {
        return inventoryWarningSeconds;
    }

    public static void setInventoryWarningSeconds(int value) {
        inventoryWarningSeconds = Math.clamp(value, 10, 300);
    }

    public static int afkMinutes() {
        return afkMinutes;
    }

    public static boolean offhandBlocked() {
        return offhandBlocked;
    }

    public static void setOffhandBlocked(boolean value) {
        offhandBlocked = value;
    }

    public static void setAfkMinutes(int value) {
        afkMinutes = Math.clamp(value, 1, 30);
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the list behind setEnabled and move.
     */
    public static List<Entry> entries() {
        return List.copyOf(entries);
    }

    /**
     * Replaces the matching entry with a new record that carries the flag, because records cannot
     * be changed. Returns false when nothing matches.
     */
    public static boolean setEnabled(String commandOrLabel, boolean enabled) {
        int index = find(commandOrLabel);
        if (index < 0) return false;
        Entry old = entries.get(index);
        entries.set(index, new Entry(old.command, old.label, enabled));
        return true;
    }

    /**
     * Moves the matched entry by direction places, with -1 for up and 1 for down. The move is
     * refused when nothing matches or the target falls outside the list. For example, index 2 with
     * direction -1 is removed and reinserted at 1, swapping places with the entry before it.
     */
    public static boolean move(String commandOrLabel, int direction) {
        int index = find(commandOrLabel), target = index + direction;
        if (index < 0 || target < 0 || target >= entries.size()) return false;
        Entry entry = entries.remove(index);
        entries.add(target, entry);
        return true;
    }

    /**
     * Finds the first entry whose label, full command or command without its leading slash equals
     * the trimmed input, ignoring case, so Bank, /ah and ah all match. minions and /minions are
     * read as /minion. Returns -1 when nothing matches.
     */
    private static int find(String value) {
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("/minions") || normalized.equals("minions")) normalized = "/minion";
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            if (entry.label.equalsIgnoreCase(normalized)
                    || entry.command.equalsIgnoreCase(normalized)
                    || entry.command.substring(1).equalsIgnoreCase(normalized)) return i;
        }
        return -1;
    }

    /**
     * Mirrors the JSON layout. The two numbers are Integer rather than int so that a key missing
     * from the file reads as null; load then applies the default instead of clamping zero up to
     * the minimum.
     */
    private record Saved(
            boolean visible,
            String accent,
            boolean autoFly,
            boolean inventoryWarning,
            boolean afkWarning,
            boolean rarityHighlight,
            boolean boldTooltips,
            List<Entry> entries,
            boolean warningSound,
            boolean warningInChat,
            Integer inventoryWarningSeconds,
            Integer afkMinutes,
            boolean offhandBlocked) {}
}
