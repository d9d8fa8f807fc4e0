// Stand-in for Minecraft 26.x: the client's level. In the stand-in its chunks come from the same
// flat generator as the server's (or stay empty), and entities are added directly.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The chunk-load, unload and block-update hooks below have empty bodies, while in Minecraft a
 * block update is passed on to the level renderer.
 */
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    /** @param generator fills chunks as they load; null leaves them empty */
    public ClientLevel(ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(dimension, generator);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    public void addEntity(Entity entity) {
        addEntityToList(entity);
    }

    /** The entities the client draws: every live entity. */
    public Iterable<Entity> entitiesForRendering() {
        return liveEntities();
    }

    public int getEntityCount() {
        return liveEntities().size();
    }

    /** Runs once a chunk from the server is in place. */
    public void onChunkLoaded(ChunkPos pos) {
    }

    /** Runs as a chunk the server no longer sends is dropped. */
    public void unload(LevelChunk chunk) {
    }

    /** Tells the renderer that the block at {@code pos} changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
