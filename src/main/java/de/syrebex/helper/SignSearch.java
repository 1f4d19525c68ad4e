/*
 * Holds a static sign-text search that is shared across screens. setQuery normalises the text and
 * primes the tick counter. Every 40th tick with a non-blank query, tick scans fully loaded chunks
 * in a square of render-distance radius around the player and gathers signs whose front and back
 * text contains the query. It then publishes an immutable hit list sorted nearest first, together
 * with a position set for fast lookups. Changing the level drops the results but keeps the query.
 */
package de.syrebex.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Searches the text of signs in loaded chunks around the player. */
public final class SignSearch {
    /**
     * Here, text is the front four lines followed by the back four lines, joined by spaces and
     * trimmed.
     */
    public record Hit(BlockPos position, String text) {}

    private static String query = "";
    private static List<Hit> hits = List.of();
    private static Set<BlockPos> matches = Set.of();
    /**
     * This is the last level seen by tick, compared by reference to detect a world change.
     */
    private static ClientLevel world;
    private static int ticks;

    private SignSearch() {}

    /**
     * Setting ticks to 39 makes the next eligible tick increment it to 40, so a scan runs right
     * away. A blank query clears the hits immediately.
     */
    public static void setQuery(String text) { query = text.trim().toLowerCase(Locale.ROOT); ticks = 39;
        if (query.isBlank()) clear(); }
    public static String query() { return query; }
    public static List<Hit> hits() { return hits; }
    public static boolean matches(BlockPos position) { return matches.contains(position); }

    private static void clear() { hits = List.of(); matches = Set.of(); }

    public static void tick(Minecraft client) {
        if (client.level != world) { world = client.level; clear(); }
        // Because of short-circuiting, ticks only advances once a player, a level and a query are
        // present, so scans happen every 40 of those ticks.
        if (client.player == null || client.level == null || query.isBlank() || ++ticks % 40 != 0) return;
        ArrayList<Hit> found = new ArrayList<>(); ChunkPos center = client.player.chunkPosition();
        // With a render distance of 10 the scan covers 21×21 = 441 chunk positions. The radius is
        // kept between 2 and 32.
        int radius = Math.clamp(client.options.renderDistance().get(), 2, 32);
        for (int x = center.x() - radius; x <= center.x() + radius; x++)
            for (int z = center.z() - radius; z <= center.z() + radius; z++) {
                // Passing false means chunks are not loaded, so positions without a full chunk
                // return null and are skipped.
                LevelChunk chunk = client.level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                if (chunk == null) continue;
                for (BlockEntity entity : chunk.getBlockEntities().values()) if (entity instanceof SignBlockEntity sign) {
                    StringBuilder text = new StringBuilder();
                    // Empty lines still add a space, so matches can span adjacent lines. Message
                    // filtering follows the client's text-filtering setting.
                    for (boolean front : new boolean[] {true, false})
                        for (int line = 0; line < 4; line++)
                            text.append(sign.getText(front ? SignTextSlot.FRONT : SignTextSlot.BACK)
                                    .getMessages(client.isTextFilteringEnabled()).get(line).getString()).append(' ');
                    String value = text.toString().trim();
                    if (value.toLowerCase(Locale.ROOT).contains(query))
                        found.add(new Hit(sign.getBlockPos().immutable(), value));
                }
            }
        // Hits are sorted by squared block distance to the player, nearest first.
        found.sort(Comparator.comparingDouble(hit -> hit.position().distSqr(client.player.blockPosition())));
        // Both fields are replaced with new unmodifiable collections rather than mutated, so
        // readers always see a complete earlier or later result.
        hits = List.copyOf(found);
        matches = found.stream().map(Hit::position).collect(Collectors.toUnmodifiableSet());
    }
}
