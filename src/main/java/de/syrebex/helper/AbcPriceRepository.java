/*
 * Holds the client's current ABC price map and keeps it up to date in the background. initialize
 * runs once: it loads the cache file and then schedules refresh every five minutes on one daemon
 * thread. refresh reads the latest commit of the source repository and downloads that commit's
 * archive only when the commit changed or nothing is loaded. It then writes the cache through a
 * temporary file and publishes prices, commit and time. Other threads read these fields through
 * volatile, and match, estimate and appendTooltip look items up by their upper-case registry path.
 */
package de.syrebex.helper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class AbcPriceRepository {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-abc.json");
    /**
     * A single worker thread means scheduled and manual refreshes never overlap, so refresh is the
     * only writer of the fields below after startup; the daemon flag keeps it from holding the JVM
     * open.
     */
    private static final ScheduledExecutorService WORK =
            Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "OP-Helper-ABC");
                thread.setDaemon(true); return thread;
            });
    /**
     * Always replaced as a whole and never changed in place, so readers get a consistent snapshot,
     * and AbcPricesScreen can spot a new list by identity.
     */
    private static volatile Map<String, AbcPriceData.Price> prices = Map.of();
    private static volatile String commit = "", status = "ABC-Preise werden geladen";
    private static volatile Instant fetchedAt;
    /**
     * Guarded by the synchronized initialize, so repeated calls schedule the refresh task only
     * once.
     */
    private static boolean started;

    private AbcPriceRepository() {}

    public static Map<String, AbcPriceData.Price> prices() { return prices; }
    public static String status() { return status; }

    public static synchronized void initialize() {
        if (started) return;
        started = true;
        try {
            // A missing cache, or one over 4 MiB, is skipped without a message, and prices stays
            // empty until the first refresh.
            if (Files.isRegularFile(FILE) && Files.size(FILE) <= 4_194_304) {
                String text = Files.readString(FILE); CatalogParser.validateDepth(text, 16);
                JsonObject cache = JsonParser.parseString(text).getAsJsonObject();
                long time = cache.get("fetchedAt").getAsLong();
                // A timestamp up to one minute in the future is accepted to allow for clock skew;
                // any later one or a non-positive one discards the whole cache.
                if (time <= 0 || time > System.currentTimeMillis() + 60_000L) throw new IllegalArgumentException("ABC-Zeitstempel");
                String sha = cache.get("commit").getAsString();
                if (!sha.matches("[0-9a-f]{40}")) throw new IllegalArgumentException("ABC-Commit");
                // The stored array goes through the same parse as downloaded data; "Cache" is used
                // only for rows that lack a category.
                prices = AbcPriceData.parse(cache.get("prices").toString(), "Cache"); commit = sha;
                fetchedAt = Instant.ofEpochMilli(time); status = prices.size() + " gespeicherte ABC-Preise";
            }
        } catch (Exception failure) { System.err.println("OP-Helper: ABC-Cache: " + failure.getMessage()); }
        // Initial delay 0 runs the first refresh at once even when the cache loaded; with a fixed
        // delay, each run starts five minutes after the previous one ends.
        WORK.scheduleWithFixedDelay(AbcPriceRepository::refresh, 0, 5, TimeUnit.MINUTES);
    }

    public static void refreshNow() { WORK.execute(AbcPriceRepository::refresh); }

    private static void refresh() {
        // The setting is read on every run, so switching it takes effect at the next run without
        // rescheduling.
        if (!ModuleConfig.get().abcOnlineUpdates) {
            status = "ABC-Onlineupdates aus · " + prices.size() + " gespeicherte Preise";
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(new String(CatalogRepository.download(
                    "https://api.github.com/repos/example-user/sw_abc_prices/commits/main",
                    1_048_576), StandardCharsets.UTF_8)).getAsJsonObject();
            String sha = json.get("sha").getAsString();
            if (!sha.matches("[0-9a-f]{40}")) throw new IllegalArgumentException("ABC-Commit");
            // The archive is skipped only when the commit is unchanged and prices are loaded; an
            // empty map forces a download even for the same commit.
            if (sha.equals(commit) && !prices.isEmpty()) {
                status = prices.size() + " ABC-Preise · Quelle unverändert"; return;
            }
            Map<String, AbcPriceData.Price> fresh = AbcPriceData.archive(CatalogRepository.download(
                    "https://github.com/example-user/sw_abc_prices/archive/" + sha + ".zip", 8_388_608));
            // An empty result counts as a failure, so a broken archive never replaces usable
            // prices with nothing.
            if (fresh.isEmpty()) throw new IllegalArgumentException("Keine verwendbaren ABC-Preise");
            Instant now = Instant.now();
            JsonObject cache = new JsonObject();
            cache.addProperty("commit", sha); cache.addProperty("fetchedAt", now.toEpochMilli());
            cache.add("prices", AbcPriceData.json(fresh));
            try {
                Files.createDirectories(FILE.getParent());
                // Writing to a sibling temp file and then moving it means a crash mid-write never
                // leaves a truncated cache; where an atomic move is not supported, a plain
                // replacing move is used.
                Path temp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
                Files.writeString(temp, cache.toString());
                try {
                    Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException ignored) {
                    Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception failure) { System.err.println("OP-Helper: ABC-Cache speichern: " + failure.getMessage()); }
            prices = fresh; commit = sha; fetchedAt = now; status = fresh.size() + " ABC-Preise geladen";
        } catch (Exception failure) {
            // fetchedAt stays null only when neither the cache nor any download has ever
            // succeeded, so the message tells whether older prices are still shown.
            status = fetchedAt == null ? "ABC-Quelle nicht erreichbar"
                    : "ABC-Quelle nicht erreichbar · gespeicherter Stand bleibt verfügbar";
            System.err.println("OP-Helper: ABC: " + failure.getMessage());
        }
    }

    public static AbcPriceData.Price match(ItemStack stack) {
        if (!MarketRepository.isPlainItem(stack)) return null;
        // Only the path is used and the namespace is dropped; "minecraft:oak_log" looks up
        // "OAK_LOG".
        return prices.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toUpperCase(Locale.ROOT));
    }

    public static OptionalDouble estimate(ItemStack stack) {
        AbcPriceData.Price price = match(stack);
        // Only the sell price counts as an estimate; an item with only a buy price gives an empty
        // result.
        return price != null && price.sell() != null ? OptionalDouble.of(price.sell()) : OptionalDouble.empty();
    }

    public static void appendTooltip(ItemStack stack, List<Component> lines) {
        if (!ModuleConfig.get().abcTooltip) return;
        AbcPriceData.Price price = match(stack); if (price == null) return;
        lines.add(Component.empty()); lines.add(Theme.heading("OP-Helper · ABC-Preise"));
        lines.add(Component.literal("ABC-Kauf: " + format(price.buy()) + " $/Stück")
                .withStyle(ChatFormatting.GREEN));
        lines.add(Component.literal("ABC-Verkauf: " + format(price.sell()) + " $/Stück")
                .withStyle(ChatFormatting.GOLD));
        if (stack.getCount() > 1)
            lines.add(Component.literal("Stapel Kauf / Verkauf: " + total(price.buy(), stack.getCount())
                    + " / " + total(price.sell(), stack.getCount()) + " $").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Öffentliche ABC-Referenzliste, kein Live-Angebot")
                .withStyle(ChatFormatting.DARK_GRAY));
        lines.add(Component.literal(status).withStyle(ChatFormatting.DARK_GRAY));
    }

    public static String format(Double value) { return value == null ? "unbekannt" : JobTracker.fmt(value); }
    private static String total(Double value, int count) {
        // For a price of 12.5 and a stack of 64 this shows the formatted 800; a null price or a
        // non-finite product shows "unbekannt".
        return value != null && Double.isFinite(value * count) ? JobTracker.fmt(value * count) : "unbekannt";
    }
}
