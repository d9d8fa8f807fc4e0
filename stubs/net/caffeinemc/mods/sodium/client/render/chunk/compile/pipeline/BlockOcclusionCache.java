// Stand-in for Sodium: decides whether a block face is drawn or culled by its neighbour.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockOcclusionCache {
    /** A face is drawn unless the neighbour is a full block. */
    public boolean shouldDrawSide(BlockState self, BlockGetter view, BlockPos pos, Direction face) {
        BlockPos neighbor = pos.relative(face);
        // Sodium compares the two faces' occlusion shapes instead.
        return !view.getBlockState(neighbor).isCollisionShapeFullBlock(view, neighbor);
    }
}
