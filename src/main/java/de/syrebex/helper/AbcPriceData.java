/*
 * Turns JSON price lists into unmodifiable maps from upper-case item id to buy and sell price, and
 * turns such a map back into JSON. parse checks one category array row by row and drops bad rows
 * one at a time. archive walks a ZIP held in memory and hands each category entry to parse. It
 * merges the results and finally drops ids whose prices differ between entries. json writes a map
 * in the same array shape parse reads, so a map can go to a cache file and come back unchanged.
 */
package de.syrebex.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AbcPriceData {
    /**
     * Either price may be null, but parse never keeps a row where both are null; id is always
     * upper case and matches the id pattern below.
     */
    public record Price(String category, String id, Double buy, Double sell) {}
    private AbcPriceData() {}

    public static Map<String, Price> parse(String json, String category) {
        // Rejects anything over 4,194,304 chars (the cache file's limit; archive entries are capped
        // at 1 MiB before this), and limits nesting to depth 16, before Gson builds a tree.
        if (json.length() > 4_194_304)
            throw new IllegalArgumentException("Kategorie zu groß");
        CatalogParser.validateDepth(json, 16);
        JsonElement root = JsonParser.parseString(json);
        // A root that is not an array, or has more than 20,000 rows, fails the whole call instead
        // of a single row.
        if (!root.isJsonArray() || root.getAsJsonArray().size() > 20_000)
            throw new IllegalArgumentException("Ungültige ABC-Liste");
        LinkedHashMap<String, Price> result = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray()) {
            try {
                JsonObject row = element.getAsJsonObject();
                // A row without "id" makes get return null, and the exception this throws lands in
                // the catch below, so that row is skipped.
                if (!row.get("id").isJsonPrimitive() || !row.get("id").getAsJsonPrimitive().isString())
                    continue;
                // Upper-casing with Locale.ROOT keeps ids the same on every system locale;
                // "oak_log" becomes "OAK_LOG", which is the key form AbcPriceRepository.match
                // looks up.
                String id = row.get("id").getAsString().toUpperCase(Locale.ROOT);
                if (!id.matches("[A-Z0-9_]{1,128}"))
                    continue;
                Double buy = price(row.get("buy_price")), sell = price(row.get("sell_price"));
                if (buy == null && sell == null)
                    continue;
                // A string category on the row wins over the caller's category, which is the
                // archive entry name or "Cache".
                String rowCategory = row.has("category") && row.get("category").isJsonPrimitive()
                        && row.get("category").getAsJsonPrimitive().isString() ? row.get("category").getAsString() : category;
                if (rowCategory.length() > 128)
                    continue;
                // Within one list the first row for an id wins, and later duplicates are ignored.
                result.putIfAbsent(id, new Price(rowCategory, id, buy, sell));
            } catch (RuntimeException ignored) {
                // Eine defekte Zeile verwirft nur diesen Artikel, nicht das ganze Referenzpaket.
            }
        }
        // Map.copyOf gives an unmodifiable map whose iteration order is unspecified, so the row
        // order of the input is not kept.
        return Map.copyOf(result);
    }

    /**
     * Only JSON numbers that are finite, above zero and at most 1e15 count; 0, negatives and a
     * quoted "12.5" all give null.
     */
    private static Double price(JsonElement field) {
        if (field == null || !field.isJsonPrimitive() || !field.getAsJsonPrimitive().isNumber())
            return null;
        double value = field.getAsDouble();
        return Double.isFinite(value) && value > 0 && value <= 1e15 ? value : null;
    }

    public static Map<String, Price> archive(byte[] bytes) throws IOException {
        if (bytes.length > 8_388_608)
            throw new IOException("ABC-Archiv zu groß");
        LinkedHashMap<String, Price> result = new LinkedHashMap<>();
        HashSet<String> ambiguous = new HashSet<>();
        int entries = 0, total = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Every entry is counted, including directories and entries skipped further down.
                if (++entries > 1_000) throw new IOException("Zu viele Archiveinträge");
                // Reading one byte past the 1 MiB cap lets the next line tell an entry of exactly
                // 1,048,576 bytes, which passes, from a larger one, which fails; the 16 MiB total
                // covers all entries together.
                byte[] data = zip.readNBytes(1_048_577);
                total += data.length;
                if (data.length > 1_048_576 || total > 16_777_216) throw new IOException("ABC-Entpacklimit");
                String name = entry.getName();
                // For "repo/categorys/ores.json" the category becomes "ores.json" and then "ores";
                // a deeper path such as "categorys/a/b.json" fails the pattern because of its
                // slash.
                int marker = name.indexOf("/categorys/");
                if (entry.isDirectory() || marker < 0) continue;
                String category = name.substring(marker + "/categorys/".length());
                if (!category.matches("[a-zA-Z0-9_-]+(?:\\.json)?")) continue;
                for (Price price : parse(new String(data, StandardCharsets.UTF_8),
                        category.replaceFirst("\\.json$", "")).values()) {
                    // The same id in two entries with equal prices is kept once, with the first
                    // entry's category; different buy or sell prices mark the id as ambiguous.
                    Price previous = result.putIfAbsent(price.id(), price);
                    if (previous != null && (!Objects.equals(previous.buy(), price.buy())
                            || !Objects.equals(previous.sell(), price.sell())))
                        ambiguous.add(price.id());
                }
                // The cap is checked after each whole entry, so the map can pass 20,000 while one
                // entry is being merged.
                if (result.size() > 20_000) throw new IOException("Zu viele ABC-Materialien");
            }
        }
        // Ambiguous ids are removed only after all entries are read, so each later repeat is still
        // compared against the first price.
        ambiguous.forEach(result::remove);
        return Map.copyOf(result);
    }

    /**
     * Null prices are left out, so price() reads them back as null; category is always written, so
     * a reparse keeps it and does not fall back.
     */
    public static JsonArray json(Map<String, Price> prices) {
        JsonArray rows = new JsonArray();
        for (Price price : prices.values()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", price.id()); row.addProperty("category", price.category());
            if (price.buy() != null) row.addProperty("buy_price", price.buy());
            if (price.sell() != null) row.addProperty("sell_price", price.sell());
            rows.add(row);
        }
        return rows;
    }
}
