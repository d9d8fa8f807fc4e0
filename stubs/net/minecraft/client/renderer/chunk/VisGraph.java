// Stand-in for Minecraft 26.x: a section's visibility graph, fed with the opaque blocks of the
// section so the renderer can tell which faces see each other.
package net.minecraft.client.renderer.chunk;

import java.util.BitSet;

import net.minecraft.core.BlockPos;

public class VisGraph {
    private final BitSet opaque = new BitSet(4096);

    /** Marks the block at {@code pos} (section-relative bits of it) as opaque. */
    public void setOpaque(BlockPos pos) {
        opaque.set((pos.getX() & 15) << 8 | (pos.getY() & 15) << 4 | pos.getZ() & 15);
    }
}
