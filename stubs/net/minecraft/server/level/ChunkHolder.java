// Stand-in for Minecraft 26.x: the server's handle on one chunk and its generation status.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ChunkHolder {
    /**
     * Holds one fixed chunk, while the real holder tracks chunk futures per status.
     */
    private final ChunkAccess chunk;

    public ChunkHolder(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    ChunkAccess chunk() {
        return chunk;
    }

    public ChunkPos getPos() {
        return chunk.getPos();
    }

    /** The chunk when it has reached at least {@code status}, else null. */
    public ChunkAccess getChunkIfPresent(ChunkStatus status) {
        return chunk.getPersistedStatus().isOrAfter(status) ? chunk : null;
    }
}
