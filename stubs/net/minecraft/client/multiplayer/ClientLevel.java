// Stand-in for Minecraft 26.x: the client's level. In the stand-in its chunks come from the same
// flat generator as the server's (or stay empty), and entities are added directly.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;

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
}
