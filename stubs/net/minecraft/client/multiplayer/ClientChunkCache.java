// Stand-in for Minecraft 26.x: the client level's chunk source (chunks are always FULL).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The chunk, loading it when {@code load} is set; null when not loaded. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        // Here load goes to the level; Minecraft's client cache never loads, returning its empty
        // chunk instead.
        return load ? level.getChunk(x, z) : level.getChunkIfLoaded(x, z);
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunkIfLoaded(x, z);
    }

    public boolean hasChunk(int x, int z) {
        return level.hasChunk(x, z);
    }

    public int getLoadedChunksCount() {
        return level.loadedChunks().size();
    }
}
