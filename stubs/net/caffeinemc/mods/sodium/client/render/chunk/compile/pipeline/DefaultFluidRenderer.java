// Stand-in for Sodium: the fluid renderer's side-visibility tests.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class DefaultFluidRenderer {
    /** A side shows unless the neighbour holds the same fluid. */
    protected boolean isFullBlockFluidSideVisible(BlockGetter view, BlockPos pos, Direction face, FluidState fluid) {
        return !view.getBlockState(pos.relative(face)).getFluidState().getType().isSame(fluid.getType());
    }

    /** A side is exposed when the neighbour holds no fluid. */
    protected boolean isFluidSideExposed(BlockAndTintGetter view, BlockState fluidState, BlockPos neighborPos,
                                         Direction opposite, float neighborHeight) {
        // The opposite and neighborHeight arguments are ignored here, while Sodium tests the
        // neighbour's shape against that height.
        return view.getBlockState(neighborPos).getFluidState().isEmpty();
    }
}
