// Stand-in for Minecraft 26.x: how far a chunk has been generated (only the steps the mod names).
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);
    /**
     * FULL directly follows STRUCTURE_STARTS, while Minecraft has further statuses between them.
     */
    public static final ChunkStatus FULL = new ChunkStatus("full", 2);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    @Override
    public String toString() {
        return name;
    }
}
