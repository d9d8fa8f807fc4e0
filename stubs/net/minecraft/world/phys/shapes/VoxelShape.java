// Stand-in for Minecraft 26.x: a block's shape; here a single box in block-local units, or empty.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final AABB bounds;

    VoxelShape(AABB bounds) {
        this.bounds = bounds;
    }

    public boolean isEmpty() {
        return bounds == null;
    }

    /** The box (0..1 per axis), or null when empty. */
    public AABB bounds() {
        // The game throws here on an empty shape.
        return bounds;
    }
}
