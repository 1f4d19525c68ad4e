/*
 * Keeps an in-memory list of active auction-house listings and turns it into price lines for item
 * tooltips and a per-item value estimate. On the first initialize() call it loads a cached
 * response from the config directory and schedules a fetch every five minutes on one daemon
 * thread. Each fetch parses loosely shaped JSON into Auction records and swaps the volatile list
 * in one assignment, so tooltip readers always see a whole snapshot. Tooltips try exact item
 * matches first and fall back to listings with the same material, name and lore. Prices are kept
 * as strings and only parsed to per-item numbers when shown.
 */
package de.syrebex.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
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
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Caches active Auction House listings from the public API. */
public final class AuctionRepository {
    private static final String API_URL = "https://api.syrebex.net/auctions/active";
    /**
     * Holds the fetched time plus the raw API response, so loadCache can rebuild the list through
     * the same parse path as a live fetch.
     */
    private static final Path CACHE_FILE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-auctions.json");
    /**
     * Formats the last-update time, for example "07.03.2025 14:05", in the system time zone, for
     * the end of the status text.
     */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withLocale(Locale.GERMANY).withZone(ZoneId.systemDefault());
    /**
     * The 12-second limit covers only connecting; fetch sets its own 25-second limit for the whole
     * request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(12)).followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * Because there is a single thread, scheduled refreshes and refreshNow calls run one after
     * another. The thread is a daemon so it does not keep the JVM alive on shutdown.
     */
    private static final ScheduledExecutorService REFRESHER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "OP-Helper-Auktionsabruf");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Written only by whole replacement with an unmodifiable copy, so a stream over it in the
     * tooltip code never sees a list that is half updated.
     */
    private static volatile List<Auction> auctions = List.of();
    private static volatile String status = "Auktionsdaten werden geladen";
    /**
     * Stays null until a fetch succeeds or a non-empty cache is loaded. Both hasLoaded and the
     * status text use it to tell whether any data exists.
     */
    private static volatile Instant updatedAt;
    /**
     * Read and written inside the synchronized initialize, so a second call cannot schedule a
     * second refresh loop.
     */
    private static volatile boolean initialized;
    /**
     * Set for the whole length of a fetch. The unsynchronized checks in refresh, refreshNow and
     * status read it, which avoids queueing extra fetches while one is running.
     */
    private static volatile boolean fetching;

    private AuctionRepository() {
    }

    /**
     * Every price, count and time stays a string as found in the JSON. A missing value becomes a
     * dash, which numeric() later reads as NaN. The exception is instantBuyPrice, which stays
     * blank. Enchantments are null when the listing had no enchantment object.
     */
    public record Auction(
            String item,
            String category,
            String seller,
            String startPrice,
            String currentBid,
            String bidCount,
            String amount,
            String endTime,
            String material,
            List<String> lore,
            Map<String, Integer> enchantments,
            String instantBuyPrice
    ) {
        /** Resolves the raw category to its display name. */
        public String category() {
            // Overrides the record's accessor, so callers get the display name. The raw stored
            // value is only reachable through the field inside the record.
            return CategoryRepository.displayName(category);
        }
    }

    /** Loads the previous auction snapshot and starts five-minute refreshes. */
    public static synchronized void initialize() {
        // The flag is checked before anything else, so repeated calls do nothing.
        if (initialized) return;
        initialized = true;
        // Runs on the calling thread before any fetch is scheduled, so cached listings are usable
        // at once and a fresh fetch later replaces them.
        loadCache();
        // A zero initial delay fetches at once. A fixed delay measures five minutes from the end
        // of each fetch, so slow requests never overlap.
        REFRESHER.scheduleWithFixedDelay(AuctionRepository::refresh, 0, 5, TimeUnit.MINUTES);
    }

    public static List<Auction> auctions() { return auctions; }
    public static boolean hasLoaded() { return updatedAt != null; }
    /**
     * While a fetch runs, this fixed text hides whatever status the fetch or the cache left
     * behind.
     */
    public static String status() {
        if (fetching) return "Auktionsdaten werden aktualisiert…";
        // The timestamp is added only once data exists. Before that, only the loading or error
        // text is shown.
        return updatedAt == null ? status : status + " · " + DATE_FORMAT.format(updatedAt);
    }

    /** Starts a background fetch unless one is already running. */
    public static void refreshNow() { if (!fetching) REFRESHER.execute(AuctionRepository::fetch); }

    /** Appends auction price info for the stack to the tooltip. */
    public static void appendAuctionTooltip(ItemStack stack, List<Component> lines) {
        // Empty stacks get no auction lines at all.
        if (stack.isEmpty()) return;
        // Exact matching comes first, and its results drive the normal auction view.
        List<Auction> matches = auctions.stream()
                .filter(auction -> matchesItem(auction, stack)).toList();
        // This flag is true whenever no exact match was found, even when the fallback below is
        // skipped. It picks the comparison wording in every line that follows.
        boolean comparisonMatch = matches.isEmpty();
        // The fallback needs a lore component, a non-empty name key and non-empty content lore.
        // That guarantees sourceLore below is not null.
        if (comparisonMatch && hasComparableIdentity(stack)) {
            String material = net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getKey(stack.getItem()).getPath();
            String name = itemKey(stack.getHoverName().getString());
            net.minecraft.world.item.component.ItemLore sourceLore = stack.get(net.minecraft.core.component.DataComponents.LORE);
            List<String> actualLore = stableLore(sourceLore.lines().stream().map(Component::getString).toList());
            // Comparison matches need the same material, name key and compared lore, and ignore
            // enchantments. For this reason the output warns that enchantments or condition may
            // differ.
            matches = auctions.stream().filter(auction -> comparableItem(auction, material, name, actualLore)).toList();
        }
        if (matches.isEmpty()) {
            // Stacks without a comparable identity, such as plain vanilla items, get no lines when
            // nothing matches exactly. Only identifiable custom items show an "unknown" estimate.
            if (!hasComparableIdentity(stack)) return;
            lines.add(Component.empty());
            lines.add(Theme.heading("OP-Helper · Preisschätzung"));
            lines.add(Component.literal("Schätzpreis: derzeit unbekannt").withStyle(ChatFormatting.GRAY));
            lines.add(Component.literal(hasLoaded() ? "Keine passenden aktiven AH-Angebote" : "Noch keine Auktionsdaten verfügbar").withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.literal(status()).withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // The category line uses the first match only, since all matches are treated as the same
        // kind of item.
        Auction first = matches.getFirst();
        lines.add(Component.empty());
        lines.add(Theme.heading("OP-Helper · Auktionshaus"));
        // The count wording has three cases: comparison offers, exactly one active auction, or
        // several active auctions.
        lines.add(Component.literal(matches.size() + (comparisonMatch ? " Vergleichsangebote"
                : matches.size() == 1 ? " aktive Auktion" : " aktive Auktionen")).withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Kategorie: " + first.category()).withStyle(ChatFormatting.GRAY));
        // Listings whose bid cannot be read are filtered out as NaN. If none is left, orElse
        // yields NaN and the line is skipped.
        double minimumBid = matches.stream().mapToDouble(AuctionRepository::bidPerItem)
                .filter(Double::isFinite).min().orElse(Double.NaN);
        if (Double.isFinite(minimumBid)) {
            lines.add(Component.literal("Kleinstes Gebot/Stück: " + JobTracker.fmt(minimumBid) + " $")
                    .withStyle(ChatFormatting.GREEN));
        }
        // The lowest instant-buy price per item. Bids do not count, so a list of bid-only listings
        // leaves this as NaN and leads to the "only bids" line below.
        double value = matches.stream().mapToDouble(AuctionRepository::buyPerItem)
                .filter(Double::isFinite).min().orElse(Double.NaN);
        if (Double.isFinite(value)) {
            lines.add(Component.literal((comparisonMatch ? "Vergleichspreis ab: " : "Schätzpreis (AH-Sofortkauf) ab: ") + JobTracker.fmt(value) + " $/Stück")
                    .withStyle(ChatFormatting.GREEN));
            int amount = stack.getCount();
            // Multiplies the per-item price by the stack size. For example, 12.5 per item and 16
            // items gives 200, which is shown only when more than one item is held.
            if (amount > 1) lines.add(Component.literal("Stapel-Schätzwert: " + JobTracker.fmt(value * amount) + " $")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (!Double.isFinite(value)) lines.add(Component.literal("Schätzpreis: unbekannt · nur Gebote verfügbar")
                .withStyle(ChatFormatting.GRAY));
        if (comparisonMatch) lines.add(Component.literal("Verzauberung/Zustand können abweichen · nicht im Inventarwert")
                .withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal("Angebotspreise, keine garantierten Verkaufspreise").withStyle(ChatFormatting.DARK_GRAY));
        lines.add(Component.literal(status()).withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Lowest instant-buy price per item among exactly matching auctions; empty if none has one. */
    public static OptionalDouble estimatedBuyValue(ItemStack stack) {
        // Unlike the tooltip, this uses exact matches only, so comparison prices never feed the
        // estimate.
        return auctions.stream().filter(auction -> matchesItem(auction, stack))
                .mapToDouble(AuctionRepository::buyPerItem).filter(Double::isFinite).min();
    }

    private static double numeric(String value) {
        try {
            double number = Double.parseDouble(value);
            // Negative, infinite and "NaN" inputs all become NaN, as do unparseable inputs such as
            // the dash placeholder. Callers therefore need only one isFinite check.
            return number >= 0 && Double.isFinite(number) ? number : Double.NaN;
        } catch (NumberFormatException ignored) {
            return Double.NaN;
        }
    }

    private static double quantity(Auction auction) {
        double amount = numeric(auction.amount());
        // Quantities below 1 or unreadable ones count as 1, so dividing by quantity never divides
        // by zero or inflates a price. For example, "0.5" and "–" both give 1.
        return Double.isFinite(amount) && amount >= 1 ? amount : 1d;
    }

    private static double bidPerItem(Auction auction) {
        double bid = numeric(auction.currentBid());
        // A zero or unreadable current bid falls back to the start price. For example, currentBid
        // "0", startPrice "300" and amount "3" give 100 per item.
        if (!Double.isFinite(bid) || bid == 0) bid = numeric(auction.startPrice());
        return bid / quantity(auction);
    }

    private static double buyPerItem(Auction auction) {
        // A blank instant-buy price parses to NaN, so such listings drop out of every buy-price
        // minimum.
        return numeric(auction.instantBuyPrice()) / quantity(auction);
    }

    private static String itemKey(String value) {
        return AuctionIdentity.key(value);
    }

    private static boolean hasComparableIdentity(ItemStack stack) {
        net.minecraft.world.item.component.ItemLore lore = stack.get(net.minecraft.core.component.DataComponents.LORE);
        return lore != null && !itemKey(stack.getHoverName().getString()).isEmpty()
                && !AuctionIdentity.contentLore(lore.lines().stream().map(Component::getString).toList()).isEmpty();
    }

    /**
     * A listing with a blank material never matches. The lore must be non-empty after
     * normalisation, so two lore-less items are never treated as comparable.
     */
    private static boolean comparableItem(Auction auction, String material, String name, List<String> actualLore) {
        if (auction.material().isBlank()
                || !AuctionIdentity.material(auction.material()).equals(AuctionIdentity.material(material))
                || !itemKey(auction.item()).equals(name)) return false;
        List<String> expected = stableLore(auction.lore());
        return !expected.isEmpty() && expected.equals(actualLore);
    }

    private static List<String> stableLore(List<String> source) {
        return AuctionIdentity.comparisonLore(source);
    }

    /** Exact match on material, name, lore and enchantments. */
    private static boolean matchesItem(Auction auction, ItemStack stack) {
        String material = net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getKey(stack.getItem()).getPath();
        if (auction.material().isBlank()
                || !AuctionIdentity.material(auction.material()).equals(AuctionIdentity.material(material))) return false;
        // There are two ways past the name check. One is equal name keys. The other is a listing
        // whose name is just its material, where the stack has neither a custom name nor an item
        // name component.
        boolean nameMatches = itemKey(auction.item()).equals(itemKey(stack.getHoverName().getString()));
        boolean nameIsMaterial = AuctionIdentity.material(auction.item())
                .equals(AuctionIdentity.material(auction.material()));
        boolean renamed = stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)
                || stack.has(net.minecraft.core.component.DataComponents.ITEM_NAME);
        if (!nameMatches && (!nameIsMaterial || renamed)) return false;
        net.minecraft.world.item.component.ItemLore itemLore =
                stack.get(net.minecraft.core.component.DataComponents.LORE);
        // A stack without lore is compared as an empty list, so it only matches listings whose
        // content lore is also empty.
        List<String> actualLore = itemLore == null ? List.of()
                : AuctionIdentity.contentLore(itemLore.lines().stream().map(Component::getString).toList());
        if (!actualLore.equals(AuctionIdentity.contentLore(auction.lore()))) return false;
        // A null map means the listing carried no enchantment object at all. An empty map instead
        // goes to the comparison below and requires the stack to have no enchantments.
        if (auction.enchantments() == null) {
            /*
             * Without enchantment data only plain vanilla items match:
             * no custom name, no lore and no (stored) enchantments.
             */
            if (!nameIsMaterial || stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)
                    || stack.has(net.minecraft.core.component.DataComponents.ITEM_NAME)
                    || !actualLore.isEmpty()) return false;
            var enchantments = stack.getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS,
                    net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
            var stored = stack.getOrDefault(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS,
                    net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
            if (!enchantments.entrySet().isEmpty() || !stored.entrySet().isEmpty()) return false;
            return true;
        }
        var enchantments = stack.getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
        var stored = stack.getOrDefault(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS,
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
        // Normal and stored enchantments (as on books) are merged into one map keyed by full
        // identifier. A stored entry overwrites a normal one with the same id.
        java.util.Map<String, Integer> actual = new java.util.HashMap<>();
        for (var entry : enchantments.entrySet()) {
            entry.getKey().unwrapKey().ifPresent(id -> actual.put(id.identifier().toString(), entry.getIntValue()));
        }
        for (var entry : stored.entrySet()) {
            entry.getKey().unwrapKey().ifPresent(id -> actual.put(id.identifier().toString(), entry.getIntValue()));
        }
        // Map equality compares contents, so an order-free HashMap matches the listing's
        // unmodifiable map when the ids and levels agree exactly.
        return actual.equals(auction.enchantments());
    }

    /**
     * The scheduled entry point. The flag check skips a tick while a manual fetch is still
     * running.
     */
    private static void refresh() { if (!fetching) fetch(); }

    /** Keeps the last complete snapshot when the API is unavailable. */
    private static synchronized void fetch() {
        // Checked again under the lock, because refresh and refreshNow test the flag without
        // holding it.
        if (fetching) return;
        fetching = true;
        status = "Auktionsdaten werden aktualisiert…";
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(API_URL))
                    .timeout(Duration.ofSeconds(25))
                    .header("Accept", "application/json")
                    .header("User-Agent", "OP-Helper/2.10")
                    .GET().build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status other than 200 is thrown into the catch below, which keeps the current
            // snapshot.
            if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode());
            JsonElement root = JsonParser.parseString(response.body());
            List<Auction> parsed = parse(root);
            // The list is replaced only after a full parse succeeds. A parse failure leaves the
            // previous listings untouched.
            auctions = List.copyOf(parsed);
            updatedAt = Instant.now();
            status = parsed.isEmpty() ? "Keine offenen Auktionen" : parsed.size() + " Auktionen";
            // Must come after updatedAt is set, because saveCache writes that time into the file.
            saveCache(response.body());
        } catch (Exception exception) {
            // The message depends on whether an earlier snapshot, live or cached, is still being
            // shown.
            status = updatedAt == null ? "Auktions-API nicht erreichbar oder Antwort unbekannt"
                    : "API nicht erreichbar · zeige gespeicherten Stand";
            System.err.println("OP-Helper: Auktionsabruf fehlgeschlagen: " + exception.getMessage());
        } finally {
            // Cleared in finally so that a failed fetch does not block every later refresh.
            fetching = false;
        }
    }

    private static List<Auction> parse(JsonElement root) throws IOException {
        JsonArray array = findArray(root);
        // A response with no recognisable list is an error rather than an empty result, so the old
        // snapshot survives.
        if (array == null) throw new IOException("Keine Auktionsliste in der API-Antwort gefunden");
        List<Auction> result = new ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) continue;
            JsonObject row = element.getAsJsonObject();
            // Item details may be nested under an "item" object or sit directly on the row.
            // Row-level fields such as seller are still read from the row.
            JsonObject itemObject = row.has("item") && row.get("item").isJsonObject()
                    ? row.getAsJsonObject("item") : row;
            String material = AuctionIdentity.material(value(itemObject, "material"));
            // Stays null when no enchantment object exists, which selects the plain-item rule in
            // matchesItem.
            java.util.Map<String, Integer> enchantments = null;
            if (itemObject.has("enchantments") && itemObject.get("enchantments").isJsonObject()) {
                enchantments = new java.util.HashMap<>();
                for (var entry : itemObject.getAsJsonObject("enchantments").entrySet()) {
                    try {
                        // Bare ids get the "minecraft:" namespace so that they compare equal to
                        // registry ids built in matchesItem. Entries whose value is not an integer
                        // are skipped one by one.
                        String id = entry.getKey().contains(":") ? entry.getKey() : "minecraft:" + entry.getKey();
                        enchantments.put(id, entry.getValue().getAsInt());
                    } catch (RuntimeException ignored) {
                    }
                }
                enchantments = java.util.Map.copyOf(enchantments);
            }
            List<String> lore = new ArrayList<>();
            if (itemObject.has("lore") && itemObject.get("lore").isJsonArray()) {
                for (JsonElement loreLine : itemObject.getAsJsonArray("lore")) {
                    if (loreLine.isJsonPrimitive()) lore.add(loreLine.getAsString());
                }
            }
            // When "item" is an object, display() gives blank for it, so the other name aliases
            // and then the nested search are tried. If all of them are blank, a fixed placeholder
            // name is used.
            String item = value(row, "item", "itemName", "displayName", "name", "title", "material");
            if (item.isBlank()) item = "Unbekanntes Item";
            String category = categoryValue(row);
            String seller = value(row, "seller", "sellerName", "player", "playerName", "owner", "username");
            String start = value(row, "startPrice", "startingPrice", "startBid", "minimumBid", "minBid");
            String current = value(row, "currentBid", "highestBid", "topBid", "bid", "price", "buyNowPrice");
            String count = value(row, "bidCount", "numberOfBids", "bidsCount", "bids");
            // A bids object overrides any count found above with its number of keys. A bids array
            // is already counted by display().
            if (row.has("bids") && row.get("bids").isJsonObject()) count = Integer.toString(row.getAsJsonObject("bids").size());
            String amount = value(row, "amount", "quantity", "count", "stackSize");
            // Left blank instead of being passed through orDash, so it stays empty.
            String end = value(row, "endTime", "endsAt", "expiresAt", "expiration", "timeLeft", "remaining");
            // Not passed through orDash(), so a missing instant-buy price stays blank and parses as
            // NaN.
            String instantBuy = value(row, "instantBuyPrice", "buyNowPrice");
            // Material and category are kept raw instead of dashed, so blank material fails every
            // match check.
            result.add(new Auction(item, category, orDash(seller), orDash(start), orDash(current),
                    orDash(count), orDash(amount), orDash(end), material, List.copyOf(lore),
                    enchantments, instantBuy));
        }
        return result;
    }

    /**
     * Accepts a bare array, or an object whose known keys are tried in a fixed order. Nested
     * objects under those keys are searched recursively, and the first array found wins.
     */
    private static JsonArray findArray(JsonElement root) {
        if (root == null || root.isJsonNull()) return null;
        if (root.isJsonArray()) return root.getAsJsonArray();
        if (!root.isJsonObject()) return null;
        JsonObject object = root.getAsJsonObject();
        for (String key : List.of("auctions", "active", "data", "items", "results", "list")) {
            JsonElement value = object.get(key);
            if (value == null) continue;
            if (value.isJsonArray()) return value.getAsJsonArray();
            if (value.isJsonObject()) {
                JsonArray nested = findArray(value);
                if (nested != null) return nested;
            }
        }
        return null;
    }

    /**
     * Aliases are tried in priority order against keys with punctuation and case removed. If no
     * direct key gives a non-blank value, every nested object is searched with all aliases.
     */
    private static String value(JsonObject row, String... aliases) {
        for (String alias : aliases) {
            for (var entry : row.entrySet()) {
                if (!normalize(entry.getKey()).equals(normalize(alias))) continue;
                String result = display(entry.getValue());
                if (!result.isBlank()) return result;
            }
        }
        // Only reached when no direct key matched, so values on the row always win over nested
        // ones.
        for (var entry : row.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                String nested = value(value.getAsJsonObject(), aliases);
                if (!nested.isBlank()) return nested;
            }
        }
        return "";
    }

    /**
     * Flat category fields are tried first, including the generic "type" key. Only then is a
     * "category" field used, read either as a plain value or through the id, key, slug or name
     * inside it.
     */
    private static String categoryValue(JsonObject row) {
        String direct = value(row, "categoryId", "categoryName", "categoryKey", "group", "itemCategory",
                "auctionCategory", "category_id", "category_name", "type");
        if (!direct.isBlank()) return direct;
        JsonElement category = row.get("category");
        if (category == null) return "";
        if (category.isJsonPrimitive()) return display(category);
        if (category.isJsonObject()) return value(category.getAsJsonObject(), "id", "key", "slug", "name", "displayName");
        return "";
    }

    private static String display(JsonElement value) {
        if (value == null || value.isJsonNull()) return "";
        // Arrays are turned into their element count, which is how a bids array becomes a bid
        // count.
        if (value.isJsonArray()) return Integer.toString(value.getAsJsonArray().size());
        if (!value.isJsonPrimitive()) return "";
        String text = value.getAsString().trim();
        // Values are trimmed, and the literal text "null" in any case is treated as missing.
        return text.equalsIgnoreCase("null") ? "" : text;
    }

    /**
     * Strips every character except ASCII letters and digits, then lowercases. For example,
     * "Seller_Name" and "sellerName" both become "sellername".
     */
    private static String normalize(String value) { return value.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT); }
    /**
     * The dash later parses as NaN in numeric(), so it marks missing numbers without being
     * mistaken for zero.
     */
    private static String orDash(String value) { return value.isBlank() ? "–" : value; }

    private static void loadCache() {
        if (!Files.isRegularFile(CACHE_FILE)) return;
        try {
            JsonObject cache = JsonParser.parseString(Files.readString(CACHE_FILE)).getAsJsonObject();
            JsonElement response = cache.get("response");
            // A cache without a response field is ignored and leaves the initial loading status in
            // place.
            if (response == null) return;
            List<Auction> parsed = parse(response);
            // An empty cached list is not adopted, so hasLoaded stays false until a real fetch
            // succeeds.
            if (!parsed.isEmpty()) {
                auctions = List.copyOf(parsed);
                updatedAt = Instant.ofEpochMilli(cache.get("fetchedAt").getAsLong());
                status = parsed.size() + " gespeicherte Auktionen";
            }
        } catch (Exception exception) {
            status = "Gespeicherte Auktionen konnten nicht gelesen werden";
        }
    }

    private static void saveCache(String response) {
        try {
            Files.createDirectories(CACHE_FILE.getParent());
            JsonObject cache = new JsonObject();
            // The raw body is re-parsed and stored as nested JSON, not as a string, so loadCache
            // can pass it straight to parse.
            cache.addProperty("fetchedAt", updatedAt.toEpochMilli());
            cache.add("response", JsonParser.parseString(response));
            Files.writeString(CACHE_FILE, cache.toString());
        } catch (Exception exception) {
            System.err.println("OP-Helper: Auktionscache konnte nicht gespeichert werden: " + exception.getMessage());
        }
    }
}
