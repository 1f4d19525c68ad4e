/*
 * Holds market prices in memory, first loaded from a cached JSON file in the config directory,
 * then fetched over HTTP every five minutes on one daemon worker thread. Each successful response
 * replaces the list and overwrites the cache, while a failure keeps the old prices and only
 * changes the status text. The list and status are volatile because the worker writes them and
 * other threads read them. Item lookups match a plain item's registry path against the material
 * names to give tooltip lines, a lowest-price estimate and an offers check. initialize starts the
 * schedule once, and refreshNow queues an extra fetch on the same thread.
 */
package de.syrebex.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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

public final class MarketRepository {
    /** One active market-order aggregate from the OP-Sucht market API. */
    public record Price(String category, String material, String side, int orders, double price) {
    }

    private static final Path CACHE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-market.json");
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(12)).build();
    /**
     * A single thread means refreshes never overlap; the daemon flag keeps it from holding the JVM
     * open on exit.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "OP-Helper-Markt");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Always replaced as a whole by an immutable list from parse, never changed in place.
     */
    private static volatile List<Price> prices = List.of();
    private static volatile String status = "Marktdaten werden geladen";
    /**
     * Null until the cache loads or a fetch succeeds; refresh uses this to choose its failure
     * message.
     */
    private static volatile Instant fetchedAt;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
            .withZone(ZoneId.systemDefault());
    /**
     * Only read and written inside the synchronized initialize, so the schedule starts once.
     */
    private static boolean started;

    private MarketRepository() {
    }

    public static List<Price> prices() {
        return prices;
    }

    public static String status() {
        return status;
    }

    public static synchronized void initialize() {
        if (started)
            return;
        started = true;
        try {
            // A missing or unreadable cache is ignored: status keeps its loading text and the
            // first network fetch runs at once.
            if (Files.isRegularFile(CACHE)) {
                prices = parse(JsonParser.parseString(Files.readString(CACHE)));
                // The file's modification time serves as the fetch time, because refresh rewrites
                // the file after each success.
                fetchedAt = Files.getLastModifiedTime(CACHE).toInstant();
                status = "Gespeicherte Marktdaten: " + DATE.format(fetchedAt);
            }
        } catch (Exception ignored) {
        }
        // With a fixed delay the next run starts five minutes after the previous one ends, so slow
        // requests never pile up.
        WORKER.scheduleWithFixedDelay(MarketRepository::refresh, 0, 5, TimeUnit.MINUTES);
    }

    public static void refreshNow() {
        WORKER.execute(MarketRepository::refresh);
    }

    private static void refresh() {
        status = "Marktdaten werden aktualisiert…";
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.syrebex.net/market/prices"))
                    .timeout(Duration.ofSeconds(25)).header("Accept", "application/json").GET().build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // Sends non-200 replies down the same failure path, which keeps the previous prices.
            if (response.statusCode() != 200)
                throw new IllegalStateException("HTTP " + response.statusCode());
            // Parsing happens before anything is assigned or cached, so a body that cannot be
            // parsed replaces neither the list nor the cache file.
            prices = parse(JsonParser.parseString(response.body()));
            fetchedAt = Instant.now();
            status = prices.size() + " Marktpreise · " + DATE.format(fetchedAt);
            // A failed cache write is ignored; the new prices are already in memory.
            try {
                Files.createDirectories(CACHE.getParent());
                Files.writeString(CACHE, response.body());
            } catch (Exception ignored) {
            }
        } catch (Exception failure) {
            // Prices stay untouched here; the status shows when the last good data arrived.
            status = fetchedAt == null ? "Markt-API nicht erreichbar"
                    : "API nicht erreichbar · Stand: " + DATE.format(fetchedAt);
            System.err.println("OP-Helper: Marktpreise: " + failure.getMessage());
        }
    }

    /**
     * Expects categories mapping to materials mapping to arrays of rows;
     * {"blocks":{"STONE":[{"orderSide":"SELL","activeOrders":3,"price":2.5}]}} gives
     * Price("blocks","stone","SELL",3,2.5). Entries of the wrong shape are skipped; only a
     * non-object root throws.
     */
    static List<Price> parse(JsonElement root) {
        if (!root.isJsonObject())
            throw new IllegalArgumentException("Marktantwort ist kein Objekt");
        List<Price> result = new ArrayList<>();
        for (Map.Entry<String, JsonElement> category : root.getAsJsonObject().entrySet()) {
            if (!category.getValue().isJsonObject())
                continue;
            for (Map.Entry<String, JsonElement> material : category.getValue().getAsJsonObject().entrySet()) {
                if (!material.getValue().isJsonArray())
                    continue;
                for (JsonElement row : material.getValue().getAsJsonArray()) {
                    // A missing field or a wrong type fails only this row; the rest of the data is
                    // still kept.
                    try {
                        JsonObject object = row.getAsJsonObject();
                        String side = object.get("orderSide").getAsString();
                        int count = object.get("activeOrders").getAsInt();
                        double price = object.get("price").getAsDouble();
                        // Keeps only BUY or SELL rows with a positive order count and a finite
                        // positive price.
                        if ((!"BUY".equals(side) && !"SELL".equals(side)) || count <= 0 || !Double.isFinite(price)
                                || price <= 0)
                            continue;
                        result.add(new Price(category.getKey(), material.getKey().toLowerCase(Locale.ROOT), side,
                                count, price));
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    private static List<Price> matching(ItemStack stack) {
        if (!isPlainItem(stack))
            return List.of();
        // The registry path has no namespace, for example "stone", and is compared with the
        // lower-cased material key.
        String material = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        return prices.stream().filter(price -> price.material().equals(material)).toList();
    }

    /**
     * Rejects enchanted, renamed or otherwise component-modified stacks so their
     * tooltip is not presented as an estimate for the plain material.
     */
    static boolean isPlainItem(ItemStack stack) {
        return !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, stack.getItem().getDefaultInstance());
    }

    public static OptionalDouble estimate(ItemStack stack) {
        // Lowest price over both order sides; empty when the item is not plain or nothing matches.
        return matching(stack).stream().mapToDouble(Price::price).min();
    }

    public static boolean hasOffers(ItemStack stack) {
        return !matching(stack).isEmpty();
    }

    public static void appendTooltip(ItemStack stack, List<Component> lines) {
        List<Price> matches = matching(stack);
        if (matches.isEmpty())
            return;
        lines.add(Component.empty());
        lines.add(Theme.heading("OP-Helper · Markt"));
        for (Price price : matches) {
            lines.add(Component
                    .literal(price.side() + ": " + JobTracker.fmt(price.price()) + " $/Stück · " + price.orders()
                            + " Aufträge")
                    .withStyle(ChatFormatting.GREEN));
            // A stack total is added only when more than one item is in the stack.
            if (stack.getCount() > 1)
                lines.add(Component
                        .literal("Stapel (" + stack.getCount() + "): "
                                + JobTracker.fmt(price.price() * stack.getCount()) + " $")
                        .withStyle(ChatFormatting.GRAY));
        }
        lines.add(Component.literal("API-Angebotspreise, keine Verkaufsgarantie").withStyle(ChatFormatting.DARK_GRAY));
        lines.add(Component.literal(status).withStyle(ChatFormatting.DARK_GRAY));
    }
}
