/*
 * Estimates a local random-teleport cooldown for each server context and farm world. Commands
 * passed to sent and chat lines passed to receive open or cancel a request in the shared TIMELINE.
 * A jump of at least 64 blocks seen by tick, or a success message, then reaches complete, which
 * stores a timestamped Observation in OBSERVATIONS and rewrites the whole map as JSON in the
 * config directory. load must run before the first completion, because save writes only what is in
 * memory. status and render turn the entry for the current world into a HUD line.
 */
package de.syrebex.helper;

import com.google.gson.Gson;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public final class RtpTracker {
    /**
     * One stored cooldown start: key is the full key() value, world the RtpWorld label, observedAt
     * epoch milliseconds.
     */
    record Observation(String key, String world, long observedAt, String evidence) {}

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("syrebex-helper-rtp.json");
    private static final Gson GSON = new Gson();
    /**
     * Ordered by last completion, because complete removes a key before putting it back, so the
     * head is the oldest entry and is evicted first once the map passes 400.
     */
    private static final LinkedHashMap<String, Observation> OBSERVATIONS = new LinkedHashMap<>();
    private static final RtpTimeline TIMELINE = new RtpTimeline();
    private static String lastContext = "";
    /**
     * Null right after a context change or disconnect, so the next tick cannot count a jump.
     */
    private static Vec3 previous;

    private RtpTracker() {}

    /**
     * Returns the blank string when the current world name does not parse; otherwise the server
     * context plus kind and index, ending for example in /rtp/farm/2 or /rtp/end/0.
     */
    private static String key() {
        RtpWorld world = RtpWorld.parse(RtpScreen.currentFarmweltName());
        return world == null ? "" : ServerContext.key() + "/rtp/" + world.kind() + "/" + world.index();
    }

    public static void load() {
        try {
            if (!Files.isRegularFile(FILE) || Files.size(FILE) > 512 * 1024) return;
            String json = Files.readString(FILE);
            CatalogParser.validateDepth(json, 16);
            Observation[] rows = GSON.fromJson(json, Observation[].class);
            if (rows == null) return;
            // Each row is checked on its own: a key of at most 700 chars, a world that still
            // parses, one of the two evidence strings, and a time after the epoch and at most one
            // minute ahead of the local clock; later duplicates overwrite earlier ones.
            for (Observation row : rows) {
                if (row == null
                        || row.key() == null
                        || row.key().length() > 700
                        || row.world() == null
                        || RtpWorld.parse(row.world()) == null
                        || row.evidence() == null
                        || !List.of("Positionswechsel beobachtet", "RTP-Meldung beobachtet").contains(row.evidence())
                        || row.observedAt() <= 0
                        || row.observedAt() > System.currentTimeMillis() + 60_000) continue;
                OBSERVATIONS.put(row.key(), row);
                if (OBSERVATIONS.size() >= 400) break;
            }
        } catch (Exception failure) {
            System.err.println("OP-Helper: RTP-Cache nicht lesbar: " + failure.getMessage());
        }
    }

    public static void sent(String command) {
        // Accepts at most one word of letters or underscores between rtp and confirm, so 'rtp
        // nether confirm' matches but 'rtp farmwelt2 confirm' does not; nothing is requested while
        // the world is unrecognised.
        if (command.trim().matches("(?i)rtp(?: [a-z_]+)? confirm")) {
            String key = key();
            if (!key.isBlank()) TIMELINE.request(key, System.currentTimeMillis());
        } else if (command.trim().matches("(?i)(?:rtp (?:cancel|abbrechen)|spawn|warp|home|homes|tp|tpa|tpaccept|farmwelt\\d*|nether\\d*|end|lobby|cb\\d+)(?:\\s.*)?")) {
            TIMELINE.cancel();
        }
    }

    public static void receive(Component message, boolean overlay) {
        String text = message.getString().replaceAll("§[0-9a-fk-orA-FK-OR]", "").toLowerCase(Locale.ROOT);
        if (!text.contains("rtp") && !text.contains("teleport")) return;
        // Failure words are tested first, so a line containing 'nicht' or 'kein' cancels even if
        // it also says erfolgreich.
        if (text.contains("abgebrochen") || text.contains("abbruch")
                || text.contains("fehlgeschlagen") || text.contains("nicht") || text.contains("kein"))
            TIMELINE.cancel();
        else if (text.contains("rtp") && text.contains("erfolgreich") && text.contains("teleport"))
            complete("RTP-Meldung beobachtet");
    }

    public static void disconnect() {
        TIMELINE.cancel();
        lastContext = "";
        previous = null;
    }

    public static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            disconnect();
            return;
        }
        String context = key();
        Vec3 position = client.player.position();
        // Cancelling and clearing previous on every context change keeps the jump caused by the
        // world switch itself from being taken as the RTP result.
        if (!context.equals(lastContext)) {
            TIMELINE.cancel();
            previous = null;
            lastContext = context;
        }
        // Compares squared distances, so 64.0 * 64.0 = 4096 stands for 64 blocks; the jump is
        // measured between consecutive ticks only, and only while TIMELINE.pending reports true
        // for this context.
        if (previous != null
                && position.distanceToSqr(previous) >= 64.0 * 64.0
                && TIMELINE.pending(context, System.currentTimeMillis()))
            complete("Positionswechsel beobachtet");
        previous = position;
    }

    private static void complete(String evidence) {
        String context = key();
        long now = System.currentTimeMillis();
        if (context.isBlank() || !TIMELINE.complete(context, now)) return;
        RtpWorld world = RtpWorld.parse(RtpScreen.currentFarmweltName());
        // Removing first moves the key to the end of insertion order, so the loop below evicts
        // oldest first.
        OBSERVATIONS.remove(context);
        OBSERVATIONS.put(context, new Observation(context, world.label(), now, evidence));
        while (OBSERVATIONS.size() > 400) OBSERVATIONS.remove(OBSERVATIONS.keySet().iterator().next());
        save();
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            // Writes a sibling .tmp file and moves it over the target, atomically where the file
            // system supports it, so an interrupted write does not leave a truncated file.
            Path temporary = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(OBSERVATIONS.values()));
            try {
                Files.move(temporary, FILE,
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception failure) {
            System.err.println("OP-Helper: RTP-Cache nicht gespeichert: " + failure.getMessage());
        }
    }

    public static String status() {
        String context = key();
        if (context.isBlank()) return "RTP: keine Welt erkannt";
        if (TIMELINE.pending(context, System.currentTimeMillis()))
            return "RTP angefordert · Ergebnis noch nicht beobachtet";
        Observation observation = OBSERVATIONS.get(context);
        if (observation == null) return "RTP: noch keine Verwendung beobachtet";
        if (System.currentTimeMillis() < observation.observedAt()) return "RTP-Zeit nicht vergleichbar · Systemuhr prüfen";
        long remaining = RtpTimeline.remaining(
                observation.observedAt(), System.currentTimeMillis());
        // Rounds up to whole seconds: 1500 ms shows 2 s and 1 ms shows 1 s, so time still left
        // never displays as 0.
        return remaining > 0
                ? "RTP lokal geschätzt: " + ((remaining + 999) / 1000) + " s"
                : "RTP lokale Schätzung abgelaufen · Server entscheidet";
    }

    public static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (!ModuleConfig.get().rtpCooldownHud
                || client.player == null
                || client.gui.hud.isHidden()
                || key().isBlank()) return;
        Observation observation = OBSERVATIONS.get(key());
        // With rtpHideWhenReady set, the HUD disappears when no request is open and there is no
        // observation or no time left.
        if (ModuleConfig.get().rtpHideWhenReady
                && !TIMELINE.pending(key(), System.currentTimeMillis())
                && (observation == null
                        || RtpTimeline.remaining(
                                observation.observedAt(), System.currentTimeMillis()) == 0))
            return;
        // Cut to the scaled width minus 24 so the background, 4 px left and 6 px right of the
        // text, stays on screen.
        String text = client.font.plainSubstrByWidth(status(), client.getWindow().getGuiScaledWidth() - 24);
        graphics.fill(8, 8, 18 + client.font.width(text), 25, 0xC010141B);
        graphics.text(client.font, text, 12, 12, Theme.title());
    }
}
