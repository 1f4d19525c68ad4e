// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientChunkCache: the chunks the client holds, by x/z.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    /** The chunk at x/z; null when it is not held and load is false, else a new empty chunk. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        ChunkPos pos = new ChunkPos(x, z);
        // Unlike Minecraft, which hands back a shared empty chunk without keeping it, this stub
        // stores a new chunk.
        return load ? chunks.computeIfAbsent(pos, p -> new LevelChunk()) : chunks.get(pos);
    }
}
