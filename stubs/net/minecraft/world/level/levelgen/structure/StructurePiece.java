// Stand-in for Minecraft 26.x: one piece of a generated structure, with its box.
package net.minecraft.world.level.levelgen.structure;

/**
 * Concrete and holding only a box, unlike Minecraft's abstract StructurePiece.
 */
public class StructurePiece {
    protected BoundingBox boundingBox;

    public StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
