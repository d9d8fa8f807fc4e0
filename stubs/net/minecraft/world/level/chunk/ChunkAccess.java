// Stand-in for Minecraft 26.x: a chunk column: sections of block states, a height map, and the
// structure starts and structure references stored in it.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    private final int minY;
    private final int height;
    protected final LevelChunkSection[] sections;
    /** Per column: one above the highest light-blocking block, or minY when there is none. */
    private final int[] heights = new int[256];
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = pos;
        this.minY = heightAccessor.getMinY();
        this.height = heightAccessor.getHeight();
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
        Arrays.fill(heights, minY);
    }

    public abstract ChunkStatus getPersistedStatus();

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - getMinSectionY();
    }

    public int getSectionYFromSectionIndex(int index) {
        return getMinSectionY() + index;
    }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[getSectionIndex(pos.getY())].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Sets a state (world coordinates inside this chunk); returns the previous state, or null outside. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos)) {
            return null;
        }
        int x = pos.getX() & 15;
        int y = pos.getY();
        int z = pos.getZ() & 15;
        BlockState previous = sections[getSectionIndex(y)].setBlockState(x, y, z, state);
        int column = z << 4 | x;
        if (blocksLight(state) && y >= heights[column]) {
            heights[column] = y + 1;
        } else if (!blocksLight(state) && y + 1 == heights[column]) {
            recomputeHeight(x, z);
        }
        return previous;
    }

    /** One above the highest light-blocking block of the column (world or local x/z). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The type is ignored, so every kind reads the one map of occluding blocks kept here,
        // unlike Minecraft, which keeps a separate height map per type, each with its own rule for
        // which blocks count.
        return heights[(z & 15) << 4 | (x & 15)];
    }

    void recomputeHeights() {
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                recomputeHeight(x, z);
            }
        }
    }

    private void recomputeHeight(int x, int z) {
        int top = minY;
        for (int y = getMaxY(); y >= minY; y--) {
            if (blocksLight(sections[getSectionIndex(y)].getBlockState(x, y, z))) {
                top = y + 1;
                break;
            }
        }
        heights[z << 4 | x] = top;
    }

    private static boolean blocksLight(BlockState state) {
        return state.canOcclude();
    }

    public StructureStart getStartForStructure(Structure structure) {
        return starts.get(structure);
    }

    /**
     * Only stores the start, unlike Minecraft, which also marks the chunk as needing a save; the
     * same holds for addReferenceForStructure.
     */
    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(starts);
    }

    public LongSet getReferencesForStructure(Structure structure) {
        LongSet set = references.get(structure);
        return set == null ? new LongOpenHashSet() : set;
    }

    /** Records that the start of {@code structure} in the chunk {@code startChunk} (packed) reaches here. */
    public void addReferenceForStructure(Structure structure, long startChunk) {
        references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(startChunk);
    }

    public Map<Structure, LongSet> getAllReferences() {
        return Collections.unmodifiableMap(references);
    }
}
