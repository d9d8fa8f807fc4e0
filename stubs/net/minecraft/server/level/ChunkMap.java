// Stand-in for Minecraft 26.x: the server's map of chunk holders, one per loaded chunk.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    private final ServerLevel level;
    private final Long2ObjectMap<ChunkHolder> holders = new Long2ObjectOpenHashMap<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The holder of a loaded chunk (packed chunk position), or null. */
    public ChunkHolder getUpdatingChunkIfPresent(long pos) {
        LevelChunk chunk = level.getChunkIfLoaded(ChunkPos.getX(pos), ChunkPos.getZ(pos));
        synchronized (holders) {
            if (chunk == null) {
                holders.remove(pos);
                return null;
            }
            ChunkHolder holder = holders.get(pos);
            if (holder == null || holder.chunk() != chunk) {
                holder = new ChunkHolder(chunk);
                holders.put(pos, holder);
            }
            return holder;
        }
    }
}
