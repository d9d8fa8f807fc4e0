// Stand-in for Minecraft 26.x: a server-side level, whose chunks also hold structure starts.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(dimension, generator);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public boolean addFreshEntity(Entity entity) {
        addEntityToList(entity);
        // Always true here, while the real method returns false when an entity with the same UUID
        // is already present.
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    /** The players in this level (those added with addFreshEntity). */
    public List<ServerPlayer> players() {
        // A new list is built on each call here, while the real method returns the level's own
        // player list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Places a structure start of the registered structure {@code id}: the start is stored in the
     * chunk at the centre of the first piece, and every chunk its box covers gets a reference to
     * it (chunks are loaded as needed). No blocks are placed.
     */
    public StructureStart addStructure(Identifier id, StructurePiece... pieces) {
        Structure structure = registryAccess().lookupOrThrow(Registries.STRUCTURE).getOptional(id)
                .orElseThrow(() -> new IllegalArgumentException("Unknown structure: " + id));
        ChunkPos startChunk = pieces.length == 0 ? new ChunkPos(0, 0)
                : new ChunkPos(pieces[0].getBoundingBox().getCenter());
        StructureStart start = new StructureStart(structure, startChunk, List.of(pieces));
        getChunk(startChunk.x(), startChunk.z()).setStartForStructure(structure, start);
        BoundingBox box = start.getBoundingBox();
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                getChunk(x, z).addReferenceForStructure(structure, startChunk.pack());
            }
        }
        return start;
    }
}
