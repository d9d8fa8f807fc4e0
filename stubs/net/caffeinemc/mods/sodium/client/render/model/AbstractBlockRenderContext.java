// Stand-in for Sodium: the shared state of a block being rendered (its state, level and position).
package net.caffeinemc.mods.sodium.client.render.model;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractBlockRenderContext {
    protected BlockState state;
    protected BlockAndTintGetter level;
    protected BlockPos pos;
}
