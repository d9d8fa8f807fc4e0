// Stand-in for Minecraft 26.x: one generated instance of a structure, stored in its start chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    /**
     * Takes no reference count and a plain list, unlike Minecraft's, which takes a
     * PiecesContainer.
     */
    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    /** A start without pieces is invalid (nothing generated). */
    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    /** The box around every piece; the start chunk's column base when there are no pieces. */
    public BoundingBox getBoundingBox() {
        // A start without pieces gets a one-block box at y 0 here, while Minecraft throws when
        // such a start is asked for its box.
        if (pieces.isEmpty()) {
            int x = chunkPos.getMinBlockX();
            int z = chunkPos.getMinBlockZ();
            return new BoundingBox(x, 0, z, x, 0, z);
        }
        BoundingBox box = pieces.get(0).getBoundingBox();
        int minX = box.minX(), minY = box.minY(), minZ = box.minZ();
        int maxX = box.maxX(), maxY = box.maxY(), maxZ = box.maxZ();
        for (StructurePiece piece : pieces) {
            BoundingBox b = piece.getBoundingBox();
            minX = Math.min(minX, b.minX());
            minY = Math.min(minY, b.minY());
            minZ = Math.min(minZ, b.minZ());
            maxX = Math.max(maxX, b.maxX());
            maxY = Math.max(maxY, b.maxY());
            maxZ = Math.max(maxZ, b.maxZ());
        }
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
