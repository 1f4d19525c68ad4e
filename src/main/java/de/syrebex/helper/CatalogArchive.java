package de.syrebex.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the catalog repository archive: every items/*.json below the top folder holds one item
 * object or an array of them, and rtp.json beside items/ is the RTP catalog.
 */
public final class CatalogArchive {
    /**
     * original holds exactly the raw objects behind items, for the cache. skipped counts invalid
     * and duplicate item objects.
     */
    public record Result(List<CatalogEntry> items, JsonArray original, String rtpJson, int skipped) {}
    private CatalogArchive() {}

    /**
     * Limits: 16 MiB packed, 20,000 entries, 1 MiB per entry, 64 MiB unpacked and 10,000 items,
     * the most the cache accepts. For a duplicate id the first item in archive order wins.
     */
    public static Result read(byte[] bytes) throws IOException {
        if (bytes.length > 16_777_216) throw new IOException("Katalogarchiv zu groß");
        LinkedHashMap<String, CatalogEntry> items = new LinkedHashMap<>();
        JsonArray original = new JsonArray();
        String rtp = "";
        int entries = 0, skipped = 0; long total = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (++entries > 20_000) throw new IOException("Zu viele Archiveinträge");
                byte[] data = zip.readNBytes(1_048_577);
                total += data.length;
                if (data.length > 1_048_576 || total > 67_108_864) throw new IOException("Katalog-Entpacklimit");
                if (entry.isDirectory()) continue;
                // Paths are relative to the "<repo>-<sha>/" folder that GitHub puts first.
                String path = entry.getName().substring(entry.getName().indexOf('/') + 1);
                String text = new String(data, StandardCharsets.UTF_8);
                // An oversized or too deeply nested RTP file is left out, the items still load.
                if (path.equals("rtp.json")) {
                    try { CatalogParser.validateDepth(text, 16); rtp = text.length() <= 256 * 1024 ? text : ""; } catch (RuntimeException ignored) {}
                    continue;
                }
                if (!path.matches("items/[^/]+\\.json")) continue;
                JsonArray values = new JsonArray();
                try {
                    CatalogParser.validateDepth(text, 16);
                    JsonElement root = JsonParser.parseString(text);
                    if (root.isJsonArray()) values = root.getAsJsonArray(); else values.add(root);
                } catch (RuntimeException invalid) { skipped++; continue; }
                for (JsonElement value : values) {
                    try {
                        CatalogEntry item = CatalogParser.parse(value.toString());
                        if (items.putIfAbsent(item.id(), item) != null) { skipped++; continue; }
                        original.add(value);
                    } catch (RuntimeException invalid) { skipped++; }
                }
                if (items.size() > 10_000) throw new IOException("Zu viele Katalogitems");
            }
        }
        return new Result(items.values().stream().sorted(Comparator.comparing(CatalogEntry::name)).toList(), original, rtp, skipped);
    }
}
