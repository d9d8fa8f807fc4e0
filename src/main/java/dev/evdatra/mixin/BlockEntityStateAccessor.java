/*
 * Exposes the blockState field of BlockEntityRenderState as xray$state(), which the submit wrapper
 * reads for each call.
 */
package dev.evdatra.mixin;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BlockEntityRenderState.class)
public interface BlockEntityStateAccessor {
    @Accessor("blockState")
    BlockState xray$state();
}
