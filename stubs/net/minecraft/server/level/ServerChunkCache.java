// Stand-in for Minecraft 26.x: a server level's chunk source.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.chunkMap = new ChunkMap(level);
    }

    /** The chunk if it is loaded and fully generated; never loads. */
    public LevelChunk getChunkNow(int x, int z) {
        LevelChunk chunk = level.getChunkIfLoaded(x, z);
        return chunk != null && chunk.getPersistedStatus().isOrAfter(ChunkStatus.FULL) ? chunk : null;
    }

    /** The chunk at at least the given status, loading it when {@code load} is set; else null. */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        ChunkAccess chunk = load ? level.getChunk(x, z) : level.getChunkIfLoaded(x, z);
        // A loaded chunk below the status gives null here, while the real cache, with load set,
        // generates it up to that status.
        return chunk != null && chunk.getPersistedStatus().isOrAfter(status) ? chunk : null;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
