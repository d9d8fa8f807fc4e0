// Stand-in for Minecraft 26.x: a dimension's world: chunks of block states (loaded on demand from
// an optional generator), entities, a simple sky light, game time and ray casts.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelHeightAccessor, BlockAndLightGetter {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    /**
     * Every dimension gets this fixed range here, while in Minecraft the range comes from the
     * dimension type, so the Nether and the End differ.
     */
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    private final ResourceKey<Level> dimension;
    private final ChunkGenerator generator;
    private final Long2ObjectLinkedOpenHashMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final TickRateManager tickRateManager = new TickRateManager();
    private long gameTime;

    /** @param generator fills chunks as they load; null leaves new chunks empty (air) */
    protected Level(ResourceKey<Level> dimension, ChunkGenerator generator) {
        this.dimension = dimension;
        this.generator = generator;
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    /** The server of a server level; null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    // --- chunks ---------------------------------------------------------------------------------

    /** The chunk, loading (and generating) it when it is not loaded. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            if (generator != null) {
                generator.generate(chunk);
            }
            chunks.put(key, chunk);
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The chunk if it is loaded, else null. */
    public LevelChunk getChunkIfLoaded(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.pack(chunkX, chunkZ));
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.pack(chunkX, chunkZ));
    }

    /** Every loaded chunk, in load order. */
    public Collection<LevelChunk> loadedChunks() {
        return Collections.unmodifiableCollection(new ArrayList<>(chunks.values()));
    }

    /** Loads every chunk within {@code radius} chunks of the given chunk (a square). */
    public void loadArea(int centerChunkX, int centerChunkZ, int radius) {
        for (int x = centerChunkX - radius; x <= centerChunkX + radius; x++) {
            for (int z = centerChunkZ - radius; z <= centerChunkZ + radius; z++) {
                getChunk(x, z);
            }
        }
    }

    /** Drops a loaded chunk; returns it, or null when it was not loaded. */
    public LevelChunk unloadChunk(int chunkX, int chunkZ) {
        return chunks.remove(ChunkPos.pack(chunkX, chunkZ));
    }

    // --- blocks and light -----------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            // Minecraft returns void air outside the build height, but this stub gives plain air.
            return Blocks.AIR.defaultBlockState();
        }
        // An unloaded chunk reads as air here and stays unloaded, while Minecraft's getBlockState
        // fetches the chunk.
        LevelChunk chunk = getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Sets a block, loading its chunk; false when outside the build height or unchanged. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        // No neighbour updates or lighting changes follow in this stub, unlike Minecraft's
        // setBlock.
        BlockState previous = getChunkAt(pos).setBlockState(pos, state);
        return previous != state;
    }

    public boolean removeBlock(BlockPos pos) {
        return setBlock(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Sky light is 15 above the highest light-blocking block of the column (and in unloaded chunks)
     * and 0 below it; there is no block light.
     */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            return 0;
        }
        LevelChunk chunk = getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null || pos.getY() > getMaxY()) {
            return 15;
        }
        return pos.getY() >= chunk.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) ? 15 : 0;
    }

    /**
     * Walks the blocks the segment crosses, in order, and returns the first whose shape (or fluid,
     * when asked) stops the ray; every stopping block counts as a full cube.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int endX = Mth.floor(to.x);
        int endY = Mth.floor(to.y);
        int endZ = Mth.floor(to.z);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double maxX = stepX > 0 ? (x + 1 - from.x) * deltaX : stepX < 0 ? (from.x - x) * deltaX : Double.MAX_VALUE;
        double maxY = stepY > 0 ? (y + 1 - from.y) * deltaY : stepY < 0 ? (from.y - y) * deltaY : Double.MAX_VALUE;
        double maxZ = stepZ > 0 ? (z + 1 - from.z) * deltaZ : stepZ < 0 ? (from.z - z) * deltaZ : Double.MAX_VALUE;
        Direction face = null;
        double t = 0.0;
        int limit = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z) + 1;
        for (int i = 0; i <= limit; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (stops(context, pos)) {
                Vec3 hit = from.add(dx * t, dy * t, dz * t);
                return new BlockHitResult(hit, face == null ? Direction.UP : face, pos, face == null);
            }
            if (x == endX && y == endY && z == endZ) {
                break;
            }
            if (maxX <= maxY && maxX <= maxZ) {
                x += stepX;
                t = maxX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY <= maxZ) {
                y += stepY;
                t = maxY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                z += stepZ;
                t = maxZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) {
                break;
            }
        }
        Direction missFace = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)
                ? (dy > 0 ? Direction.DOWN : Direction.UP)
                : Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    private boolean stops(ClipContext context, BlockPos pos) {
        BlockState state = getBlockState(pos);
        // SOURCE_ONLY stops on any fluid here, flowing or not, while Minecraft stops only on
        // source blocks.
        if (context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty()) {
            return true;
        }
        if (context.block() == ClipContext.Block.COLLIDER) {
            return !state.getCollisionShape(this, pos).isEmpty();
        }
        // OUTLINE and VISUAL both stop on any block that is neither air nor fluid, including
        // blocks with no collision such as torches, while Minecraft tests each block's own outline
        // or visual shape.
        return !state.isAir() && state.getFluidState().isEmpty();
    }

    // --- entities and time ----------------------------------------------------------------------

    /** Adds an entity to this level (it must have been created for this level). */
    protected void addEntityToList(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** The live entities, without removed ones. */
    protected List<Entity> liveEntities() {
        entities.removeIf(Entity::isRemoved);
        return Collections.unmodifiableList(new ArrayList<>(entities));
    }

    public Entity getEntity(int id) {
        for (Entity entity : liveEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Advances the game time by one tick. */
    public void tickTime() {
        gameTime++;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }
}
