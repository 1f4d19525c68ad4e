/*
 * Captures shop offers that the player sees in a shop preview container. It keeps the latest quote
 * per server and item fingerprint in memory and persists them as JSON in the config directory.
 * tick polls the open screen on every fifth call, reads the paper in slot 12 and the product in
 * slot 14, and stores an offer only once two consecutive polls agree. Changes mark the store
 * dirty; tick flushes once five seconds have passed since the last write, and flush writes through
 * a temporary file. load fills the map from disk, while matching, buyEstimate and appendTooltip
 * look items up by the current server key and fingerprint.
 */
package de.syrebex.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.OptionalDouble;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/** Speichert nur selbst sichtbare Shopangebote; keine Markt- oder Crowd-Preise. */
public final class ShopPriceRepository {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-shops.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by server|fingerprint, so each server holds one quote per item; display order comes
     * from observedAt.
     */
    private static final LinkedHashMap<String, Quote> QUOTES = new LinkedHashMap<>();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());
    /**
     * Counts calls so that scanning runs on every fifth one.
     */
    private static int ticks;
    private static boolean dirty;
    private static long lastFlush = System.nanoTime();
    /**
     * Candidate from the previous scan, accepted only when the next scan reads the same offer.
     */
    private static Quote pending;
    private static String status = "Noch keine Shop-Vorschau beobachtet";

    public record Quote(String server, String itemKey, String material, String name, String source,
                        long quantity, Double buy, Double sell, long observedAt) {
        public double buyPerItem() { return buy == null ? Double.NaN : buy / quantity; }
        public double sellPerItem() { return sell == null ? Double.NaN : sell / quantity; }
    }

    private ShopPriceRepository() {}
    public static String status() { return status; }
    /**
     * Only quotes for the current server key, newest first.
     */
    public static List<Quote> current() {
        String server = ServerContext.key();
        return QUOTES.values().stream().filter(quote -> quote.server().equals(server))
                .sorted(Comparator.comparingLong(Quote::observedAt).reversed()).toList();
    }

    public static void load() {
        try {
            // Files over 8 MiB are skipped, and the status keeps its previous text.
            if (!Files.isRegularFile(FILE) || Files.size(FILE) > 8_388_608) return;
            Quote[] loaded = GSON.fromJson(Files.readString(FILE), Quote[].class);
            // Sorting newest first before putIfAbsent makes the newest quote win for a duplicate
            // key, and the limit keeps at most 4000. Entries already in the map take precedence
            // over those from disk.
            if (loaded != null) Arrays.stream(loaded).filter(ShopPriceRepository::valid)
                    .sorted(Comparator.comparingLong(Quote::observedAt).reversed()).limit(4000)
                    .forEach(q -> QUOTES.putIfAbsent(key(q), q));
            status = QUOTES.size() + " lokale Shoppreise gespeichert";
        } catch (Exception ex) { status = "Shoppreis-Cache konnte nicht gelesen werden"; }
    }

    /**
     * The fingerprint must be 64 lowercase hex characters and at least one price must exist.
     * observedAt may lie at most one minute in the future.
     */
    private static boolean valid(Quote q) {
        return q != null && q.server() != null && q.server().length() <= 512
                && q.itemKey() != null && q.itemKey().matches("[0-9a-f]{64}")
                && q.material() != null && q.material().length() <= 256
                && q.name() != null && q.name().length() <= 256
                && q.source() != null && q.source().length() <= 256
                && q.quantity() > 0 && q.quantity() <= Integer.MAX_VALUE
                && (q.buy() != null || q.sell() != null)
                && priceValid(q.buy()) && priceValid(q.sell())
                && q.observedAt() > 0 && q.observedAt() <= System.currentTimeMillis() + 60_000;
    }
    private static boolean priceValid(Double v) { return v == null || Double.isFinite(v) && v >= 0 && v <= Long.MAX_VALUE; }
    private static String key(Quote q) { return q.server() + "|" + q.itemKey(); }

    public static void tick(Minecraft client) {
        // The flush check comes before the tick counter, so saving is not limited to every fifth
        // call.
        if (dirty && System.nanoTime() - lastFlush >= 5_000_000_000L) flush();
        if (++ticks % 5 != 0) return;
        if (!ModuleConfig.get().captureShopPrices || client.player == null || client.level == null
                || !(client.gui.screen() instanceof AbstractContainerScreen<?> screen)) { pending = null; return; }
        NonNullList<Slot> slots = screen.getMenu().slots;
        // Slots 12 and 14 must belong to the container rather than the player's inventory.
        if (slots.size() <= 14 || slots.get(12).container == client.player.getInventory()
                || slots.get(14).container == client.player.getInventory()) { pending = null; return; }
        Quote read = readPreview(ServerContext.key(), screen.getTitle().getString(),
                slots.stream().map(slot -> slot.getItem()).toList(), System.currentTimeMillis());
        if (read == null) { pending = null; return; }
        // Erst zwei aufeinanderfolgende gleiche Messungen werden übernommen.
        if (!sameOffer(pending, read)) { pending = read; return; }
        Quote previous = QUOTES.get(key(read));
        // An identical stored offer is refreshed only if it is at least 5000 ms old. For example,
        // rereading it 3 s later changes nothing, so a preview left open does not mark the store
        // dirty on every scan.
        if (sameOffer(previous, read) && read.observedAt() - previous.observedAt() < 5_000) return;
        // trim runs after each insert to hold the 4000-entry cap.
        QUOTES.put(key(read), read); trim(); dirty = true;
        status = "Shop beobachtet: " + read.name() + " · " + DATE.format(Instant.ofEpochMilli(read.observedAt()));
    }

    static Quote readPreview(String server, String title, List<ItemStack> slots, long now) {
        String clean = ChatFormatting.stripFormatting(title);
        // The title check is case-insensitive on the formatting-stripped text, and that stripped
        // title becomes the quote's source.
        if (clean == null || !clean.toLowerCase(Locale.ROOT).contains("shop vorschau") || slots.size() <= 14) return null;
        ItemStack paper = slots.get(12), product = slots.get(14);
        if (!paper.is(Items.PAPER) || product.isEmpty()) return null;
        ItemLore lore = paper.get(DataComponents.LORE);
        if (lore == null) return null;
        ShopOfferParser.Offer offer = ShopOfferParser.parse(lore.lines().stream().map(Component::getString).toList());
        String fingerprint = ItemFingerprint.of(product);
        if (offer == null || fingerprint == null) return null;
        Quote quote = new Quote(server, fingerprint,
                BuiltInRegistries.ITEM.getKey(product.getItem()).toString(), product.getHoverName().getString(),
                clean, offer.quantity(), offer.buy(), offer.sell(), now);
        // Returns null instead of a quote that load would discard.
        return valid(quote) ? quote : null;
    }

    /**
     * observedAt, material and name are ignored, so only a change of server, item, quantity,
     * prices or shop title counts as a different offer.
     */
    private static boolean sameOffer(Quote a, Quote b) {
        return a != null && b != null && a.server().equals(b.server()) && a.itemKey().equals(b.itemKey())
                && a.quantity() == b.quantity() && Objects.equals(a.buy(), b.buy()) && Objects.equals(a.sell(), b.sell())
                && a.source().equals(b.source());
    }
    /**
     * Each pass scans the whole map and removes the entry with the oldest observedAt, until at
     * most 4000 remain.
     */
    private static void trim() { while (QUOTES.size() > 4000) QUOTES.entrySet().stream().min(Comparator.comparingLong(e -> e.getValue().observedAt())).ifPresent(e -> QUOTES.remove(e.getKey())); }
    /**
     * Removes only the current server's quotes and writes the file immediately instead of waiting
     * for tick.
     */
    public static void clearCurrent() { String server = ServerContext.key(); QUOTES.values().removeIf(q -> q.server().equals(server)); pending = null; dirty = true; flush(); status = "Shoppreise dieses Spieler-/Serverkontexts zurückgesetzt"; }

    /**
     * Writes to a .tmp sibling and then moves it over the file, atomically where the file system
     * allows. dirty stays true when an exception occurs, so the next tick tries again.
     */
    public static void flush() {
        if (!dirty) return; lastFlush = System.nanoTime();
        try { Files.createDirectories(FILE.getParent()); Path tmp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(QUOTES.values()));
            try { Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (AtomicMoveNotSupportedException ex) { Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING); }
            dirty = false;
        } catch (Exception ex) { status = "Shoppreise konnten nicht gespeichert werden"; System.err.println("OP-Helper: " + status + ": " + ex.getMessage()); }
    }

    /**
     * The lookup uses the same server|fingerprint key as storage; an empty map skips
     * fingerprinting.
     */
    public static Quote matching(ItemStack stack) { if (QUOTES.isEmpty()) return null; String id = ItemFingerprint.of(stack); return id == null ? null : QUOTES.get(ServerContext.key() + "|" + id); }
    public static OptionalDouble buyEstimate(ItemStack stack) { Quote q = matching(stack); return q == null || q.buy() == null ? OptionalDouble.empty() : OptionalDouble.of(q.buyPerItem()); }
    public static void disconnect() { pending = null; flush(); }

    public static void appendTooltip(ItemStack stack, List<Component> lines) {
        if (!ModuleConfig.get().shopPriceTooltip) return;
        Quote q = matching(stack); if (q == null) return;
        lines.add(Component.empty());
        lines.add(Theme.heading("OP-Helper · letzter beobachteter Shop"));
        // Stack totals multiply the per-item price by the hovered stack's count; for example, 100
        // $ for 16 items is 6.25 $/Item, so 64 items show 400 $.
        if (q.buy() != null) lines.add(Component.literal("Kaufpreis: " + JobTracker.fmt(q.buyPerItem()) + " $/Item · Stapel " + JobTracker.fmt(q.buyPerItem() * stack.getCount()) + " $").withStyle(ChatFormatting.GREEN));
        if (q.sell() != null) lines.add(Component.literal("Verkaufspreis: " + JobTracker.fmt(q.sellPerItem()) + " $/Item · Stapel " + JobTracker.fmt(q.sellPerItem() * stack.getCount()) + " $").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Beobachtet: " + DATE.format(Instant.ofEpochMilli(q.observedAt()))).withStyle(ChatFormatting.DARK_GRAY));
        lines.add(Component.literal("Lokales Angebot; kein garantierter oder globaler Preis").withStyle(ChatFormatting.DARK_GRAY));
    }
}
