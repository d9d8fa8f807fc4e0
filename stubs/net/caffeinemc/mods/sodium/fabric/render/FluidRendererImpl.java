// Stand-in for Sodium (Fabric): renders one fluid block of a chunk section.
package net.caffeinemc.mods.sodium.fabric.render;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.TranslucentGeometryCollector;
import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class FluidRendererImpl {
    /**
     * Empty here, while Sodium's render builds the fluid's geometry.
     */
    public void render(LevelSlice level, BlockState state, FluidState fluid, BlockPos pos, BlockPos offset,
                       TranslucentGeometryCollector collector, ChunkBuildBuffers buffers) {
    }
}
