// Stand-in for Minecraft 26.x: the server's map of chunk holders, one per loaded chunk, and of
// tracked entities.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    private final ServerLevel level;
    private final Long2ObjectMap<ChunkHolder> holders = new Long2ObjectOpenHashMap<>();
    /** The tracking of each entity, by entity id. */
    private final Int2ObjectMap<TrackedEntity> entityMap = new Int2ObjectOpenHashMap<>();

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

    /** Runs every server tick: entity tracking moves along. */
    protected void tick() {
    }

    /** One entity's tracking: the players it is sent to. */
    class TrackedEntity {
        final Entity entity;
        private final Set<ServerPlayer> seenBy = new HashSet<>();

        TrackedEntity(Entity entity) {
            this.entity = entity;
        }

        /** Starts or stops sending the entity to {@code player}, by distance within the effective range. */
        public void updatePlayer(ServerPlayer player) {
            int range = getEffectiveRange();
            double dx = player.getX() - entity.getX();
            double dz = player.getZ() - entity.getZ();
            // Only distance decides here, while the real method also checks chunk tracking and
            // sends spawn or remove packets.
            if (dx * dx + dz * dz <= (double) range * range) seenBy.add(player);
            else seenBy.remove(player);
        }

        private int getEffectiveRange() {
            // Fixed at 80 here, while the real range comes from the entity types' tracking ranges,
            // scaled by the server setting.
            return 80;
        }
    }
}
