/*
 * Keeps the item catalog in memory as an immutable snapshot. The snapshot is filled first from a
 * JSON cache in the config directory and then, when online updates are enabled, from a zip archive
 * of the newest commit of a public GitHub repository. Loading runs on one daemon worker thread, so
 * the cache read finishes before the first online check, while readers on other threads see only
 * whole snapshots through a volatile field. Each published snapshot carries the previous revision
 * plus one, so screens and caches detect new data by comparing one number. A successful download
 * is written back to the cache file.
 */
package de.syrebex.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;

public final class CatalogRepository {
    /**
     * revision is 0 for the empty initial snapshot and rises by one with each snapshot that load
     * or refresh publishes.
     */
    public record Snapshot(List<CatalogEntry> items, String commit, java.time.Instant fetchedAt, String rtpJson, long revision) {}
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-catalog.json");
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(12)).followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * One thread runs load and refresh one after another, so two of them never replace the
     * snapshot at the same time.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> { Thread thread = new Thread(task, "OP-Helper-Itemkatalog"); thread.setDaemon(true); return thread; });
    /**
     * Set while a refresh runs; compareAndSet in refresh admits only one at a time, and its
     * finally block clears the flag on every exit path.
     */
    private static final AtomicBoolean busy = new AtomicBoolean();
    /**
     * A separate thread runs the body-read deadlines, so a download stalled on the worker can
     * still be aborted.
     */
    private static final ScheduledExecutorService DEADLINES = Executors.newSingleThreadScheduledExecutor(task -> { Thread thread = new Thread(task, "OP-Helper-Katalog-Timeout"); thread.setDaemon(true); return thread; });
    /**
     * Replaced as a whole, never modified, so a reader that takes it once sees items, commit and
     * revision that belong together.
     */
    private static volatile Snapshot snapshot = new Snapshot(List.of(), "", null, "", 0);
    private static volatile String status = "Itemkatalog noch nicht geladen";
    private CatalogRepository() {}

    public static Snapshot snapshot() { return snapshot; }
    public static String status() { return status; }
    public static boolean busy() { return busy.get(); }

    public static void initialize() {
        // Queuing both steps in one task makes the cached catalog visible before any network
        // access starts.
        WORKER.execute(() -> { load(); if (ModuleConfig.get().catalogOnlineUpdates) refresh(); });
    }

    public static void refreshNow() {
        // This check only keeps tasks from piling up while a refresh runs; refresh tests the flag
        // again with compareAndSet.
        if (!busy()) WORKER.execute(CatalogRepository::refresh);
    }

    private static void load() {
        try {
            // A missing file, or one over 64 MiB (67,108,864 bytes), is skipped silently, leaving
            // the empty snapshot and the initial status.
            if (!Files.isRegularFile(FILE) || Files.size(FILE) > 64 * 1024 * 1024) return;
            String cachedJson = Files.readString(FILE);
            CatalogParser.validateDepth(cachedJson, 40);
            JsonObject cache = JsonParser.parseString(cachedJson).getAsJsonObject();
            String commit = cache.get("commit").getAsString();
            // The commit id must be exactly 40 lowercase hex characters; this failure, or a
            // missing key that makes get return null, ends in the catch and leaves the snapshot
            // unchanged.
            if (!commit.matches("[0-9a-f]{40}")) throw new IOException("Ungültige Commitkennung");
            Instant fetched = Instant.ofEpochMilli(cache.get("fetchedAt").getAsLong());
            // Only a positive timestamp that is at most 300 seconds ahead of the local clock is
            // accepted.
            if (fetched.toEpochMilli() <= 0 || fetched.isAfter(Instant.now().plusSeconds(300))) throw new IOException("Ungültiger Cache-Zeitstempel");
            List<CatalogEntry> items = parseItems(cache.getAsJsonArray("items"));
            String rtp = cache.has("rtpJson") ? cache.get("rtpJson").getAsString() : "";
            // An embedded rtpJson longer than 262,144 characters becomes an empty string rather
            // than failing the whole cache.
            if (rtp.length() > 256 * 1024) rtp = "";
            // Checked after parsing, so a cache whose entries parseItems rejected one by one still
            // counts as unreadable.
            if (items.isEmpty()) throw new IOException("Leerer Katalogcache");
            snapshot = new Snapshot(items, commit, fetched, rtp, snapshot.revision() + 1);
            status = items.size() + " Katalogitems aus lokalem Cache";
        } catch (Exception failure) {
            // Any exception above, including a missing field, keeps the previous snapshot and
            // changes only the status text.
            status = "Itemkatalog-Cache konnte nicht gelesen werden";
        }
    }

    private static void refresh() {
        // Returns without touching busy when updates are off or another refresh holds the flag;
        // past this point the finally block releases it.
        if (!ModuleConfig.get().catalogOnlineUpdates || !busy.compareAndSet(false, true)) return;
        status = "Öffentlicher Itemkatalog wird geprüft…";
        try {
            // The commits response is capped at 1 MiB, and only its sha field is used.
            JsonObject commitJson = JsonParser.parseString(new String(download("https://api.github.com/repos/catalog-owner/OPMOD_REPO/commits/main", 1_048_576), StandardCharsets.UTF_8)).getAsJsonObject();
            String commit = commitJson.get("sha").getAsString();
            if (!commit.matches("[0-9a-f]{40}")) throw new IOException("Ungültige Commitkennung");
            // With the same commit and a non-empty catalog there is nothing to download; this
            // return still passes through the finally block that clears busy.
            if (commit.equals(snapshot.commit()) && !snapshot.items().isEmpty()) { status = snapshot.items().size() + " Katalogitems · Quelle unverändert"; return; }
            status = "Itemkatalog wird heruntergeladen…";
            // Downloads the archive of exactly the commit just checked, capped at 16 MiB, so the
            // stored commit id matches the stored items.
            CatalogArchive.Result archive = CatalogArchive.read(download("https://github.com/catalog-owner/OPMOD_REPO/archive/" + commit + ".zip", 16 * 1024 * 1024));
            if (archive.items().isEmpty()) throw new IOException("Keine verwendbaren Katalogitems");
            Instant now = Instant.now();
            JsonObject cache = new JsonObject();
            cache.addProperty("commit", commit);
            cache.addProperty("fetchedAt", now.toEpochMilli());
            // Stores archive.original() rather than the parsed entries, so the next load rebuilds
            // them through parseItems.
            cache.add("items", archive.original());
            cache.addProperty("rtpJson", archive.rtpJson());
            // A failed save is only logged; the fresh items are still published below, and the
            // next start reads whatever cache file was there before.
            try { save(cache); } catch (IOException failure) { System.err.println("OP-Helper: Itemkatalog konnte nicht gespeichert werden: " + failure.getMessage()); }
            snapshot = new Snapshot(archive.items(), commit, now, archive.rtpJson(), snapshot.revision() + 1);
            status = archive.items().size() + " Katalogitems geladen" + (archive.skipped() > 0 ? " · " + archive.skipped() + " ungültige Einträge übersprungen" : "");
        } catch (Exception failure) {
            // On any failure the snapshot is kept, and the status tells whether cached items are
            // still usable.
            status = snapshot.items().isEmpty() ? "Itemkatalog nicht erreichbar" : "Katalogquelle nicht erreichbar · gespeicherte Items bleiben verfügbar";
            System.err.println("OP-Helper: Itemkatalog: " + failure.getMessage());
        } finally { busy.set(false); }
    }

    /**
     * Returns the whole body for status 200, and throws IOException for any other status or for a
     * body longer than maximum bytes.
     */
    static byte[] download(String url, int maximum) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).header("User-Agent", "OP-Helper-Itemkatalog").header("Accept", "application/json, application/zip").GET().build();
        // The request timeout covers waiting for the response, but the streamed body is read
        // afterwards, which is why a second 30-second deadline guards the read.
        HttpResponse<InputStream> response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
        // Closing the body aborts a read that stalls beyond the deadline
        ScheduledFuture<?> timeout = DEADLINES.schedule(() -> { try { response.body().close(); } catch (IOException ignored) {} }, 30, TimeUnit.SECONDS);
        // try-with-resources closes the body on every path, and the finally cancels the deadline
        // once reading is over.
        try (InputStream stream = response.body()) {
            if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode());
            // Reading one byte more than allowed tells an oversized body apart from one of exactly
            // the limit: with maximum 1,048,576, getting 1,048,577 bytes means too large.
            byte[] bytes = stream.readNBytes(maximum + 1);
            if (bytes.length > maximum) throw new IOException("Antwort zu groß");
            return bytes;
        } finally { timeout.cancel(false); }
    }

    private static List<CatalogEntry> parseItems(JsonArray json) throws IOException {
        // A missing array or more than 10,000 elements rejects the whole cache.
        if (json == null || json.size() > 10_000) throw new IOException("Ungültige Itemliste");
        LinkedHashMap<String, CatalogEntry> result = new LinkedHashMap<>();
        for (JsonElement value : json) {
            // Each element is re-serialized and handed to CatalogParser. An entry that throws a
            // RuntimeException is dropped, and for a repeated id the first entry wins.
            try { CatalogEntry item = CatalogParser.parse(value.toString()); result.putIfAbsent(item.id(), item); } catch (RuntimeException ignored) {}
        }
        // Sorted by display name, so the list order does not follow the order in the file.
        return result.values().stream().sorted(Comparator.comparing(CatalogEntry::name)).toList();
    }

    private static void save(JsonObject cache) throws IOException {
        Files.createDirectories(FILE.getParent());
        // Writes a sibling .tmp file first and then moves it over the cache, so a failure while
        // writing leaves the old cache file as it was.
        Path temporary = FILE.resolveSibling(FILE.getFileName() + ".tmp");
        Files.writeString(temporary, cache.toString());
        // Where the file system refuses an atomic move, a plain replacing move is used instead.
        try { Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException ignored) { Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING); }
    }
}
