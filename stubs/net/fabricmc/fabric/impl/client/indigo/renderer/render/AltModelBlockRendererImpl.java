// Stand-in for Fabric API (Indigo): renders a block model's quads into chunk geometry.
package net.fabricmc.fabric.impl.client.indigo.renderer.render;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class AltModelBlockRendererImpl {
    private BlockState blockState;
    private BlockAndTintGetter level;
    private BlockPos pos;

    /** Whether the quad is kept; false drops it. */
    private boolean transform(MutableQuadView quad) {
        return true;
    }

    /** Whether the face toward the neighbour is culled: when that neighbour is a full block. */
    boolean shouldCullFace(Direction face) {
        if (face == null) return false;
        BlockPos neighbor = pos.relative(face);
        // Indigo uses the game's face-culling test here, not a full-block check.
        return level.getBlockState(neighbor).isCollisionShapeFullBlock(level, neighbor);
    }
}
