// Stand-in for Minecraft 26.x: meshes fluid blocks; the stand-in draws no terrain, so nothing is
// emitted.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class FluidRenderer {
    /** Takes the fluid's quads. */
    public interface Output {
    }

    public void tesselate(BlockAndTintGetter level, BlockPos pos, Output output, BlockState blockState, FluidState fluidState) {
    }

    /** Whether the neighbour hides the fluid face toward it (a full opaque block does). */
    static boolean isFaceOccludedByNeighbor(Direction direction, float height, BlockState neighbor) {
        // Ignores direction and height; Minecraft compares the neighbour's face occlusion shape
        // with the fluid's height.
        return neighbor.canOcclude();
    }
}
