// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientChunkCache: the chunks the client has received, by chunk coordinates.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    /** The loaded chunk at the chunk coordinates, or null; the client never loads one on request. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return chunks.get(new ChunkPos(x, z));
    }
}
