/*
 * Loads a mapping from category ids to display names from a JSON web endpoint on a background
 * daemon thread and answers lookups from the latest map. Because the response layout is not fixed,
 * collect walks the whole tree and gathers id and name pairs from several key spellings. Keys are
 * normalized on both sides, so lookups ignore case and punctuation. A failed fetch only logs and
 * keeps the previous map, which starts empty, so displayName then returns ids unchanged.
 */
package de.syrebex.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class CategoryRepository {
    private static final String API_URL = "https://api.syrebex.net/auctions/categories";
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(12)).followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * Swapped for an immutable copy after each successful fetch, so readers never see a
     * half-filled map.
     */
    private static volatile Map<String, String> categories = Map.of();
    private static volatile boolean initialized;

    private CategoryRepository() {}

    /**
     * synchronized together with the flag starts the first fetch once however many callers race;
     * later fetches go through refreshNow.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        Executors.newSingleThreadExecutor(task -> { Thread thread = new Thread(task, "OP-Helper-Kategorieabruf"); thread.setDaemon(true); return thread; })
                .execute(CategoryRepository::fetch);
    }

    public static String displayName(String id) {
        if (id == null || id.isBlank()) return "–";
        // Unknown ids come back as given, e.g. "Weapons_2" when no normalized key "weapons2"
        // exists.
        return categories.getOrDefault(normalize(id), id);
    }

    public static void refreshNow() {
        // Each call starts its own daemon thread rather than using the executor from initialize.
        Thread thread = new Thread(CategoryRepository::fetch, "OP-Helper-Kategorieaktualisierung");
        thread.setDaemon(true);
        thread.start();
    }

    private static void fetch() {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(API_URL)).timeout(Duration.ofSeconds(25)).header("Accept", "application/json").header("User-Agent", "OP-Helper/1.0.29").GET().build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // Any other status throws into the catch, leaving the current map in place.
            if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode());
            Map<String, String> parsed = new LinkedHashMap<>();
            collect(JsonParser.parseString(response.body()), parsed);
            categories = Map.copyOf(parsed);
        } catch (Exception exception) {
            System.err.println("OP-Helper: Kategorieabruf fehlgeschlagen: " + exception.getMessage());
        }
    }

    // Walks the response of unknown shape and gathers id -> display name pairs
    private static void collect(JsonElement element, Map<String, String> target) {
        if (element == null || element.isJsonNull()) return;
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) collect(child, target);
            return;
        }
        if (!element.isJsonObject()) return;
        JsonObject object = element.getAsJsonObject();
        // Takes the first listed key, in this order, whose value is a primitive; "name" is in both
        // lists, so an object with only name maps that name to itself.
        String id = value(object, "id", "key", "slug", "categoryId", "category", "name");
        String name = value(object, "displayName", "label", "title", "name");
        // put overwrites earlier entries, so an explicit pair beats a key-based guess stored
        // earlier by putIfAbsent; {"id":"weapons","displayName":"Waffen"} stores weapons ->
        // Waffen.
        if (!id.isBlank() && !name.isBlank()) target.put(normalize(id), name);
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement child = entry.getValue();
            // Handles map-like responses where the key is the id and the value the name, e.g.
            // {"weapons":"Waffen"}; name, label and title keys are skipped because they hold
            // names, not ids.
            if (child.isJsonPrimitive() && !child.getAsString().isBlank() && !entry.getKey().equalsIgnoreCase("name") && !entry.getKey().equalsIgnoreCase("label") && !entry.getKey().equalsIgnoreCase("title"))
                target.putIfAbsent(normalize(entry.getKey()), child.getAsString().trim());
            if (child.isJsonObject() || child.isJsonArray()) {
                // A nested object under an id key, e.g. {"weapons":{"name":"Waffen"}}, maps the
                // key to its name before the object itself is searched.
                if (child.isJsonObject()) { String childName = value(child.getAsJsonObject(), "name", "displayName", "label", "title"); if (!childName.isBlank()) target.putIfAbsent(normalize(entry.getKey()), childName); }
                collect(child, target);
            }
        }
    }

    /**
     * Keys are compared after normalizing, so display_name or DisplayName match displayName; only
     * primitive values count, and "" means no key matched.
     */
    private static String value(JsonObject object, String... names) {
        for (String name : names)
            for (Map.Entry<String, JsonElement> entry : object.entrySet())
                if (normalize(entry.getKey()).equals(normalize(name)) && entry.getValue().isJsonPrimitive()) return entry.getValue().getAsString().trim();
        return "";
    }

    /**
     * Removes every character outside A–Z, a–z and 0–9 and lowercases the rest, so "Category-ID"
     * becomes "categoryid".
     */
    private static String normalize(String value) { return value.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT); }
}
