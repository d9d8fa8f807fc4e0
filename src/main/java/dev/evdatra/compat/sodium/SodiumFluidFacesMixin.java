/*
 * Both hooks run at the head of Sodium's fluid side checks and, for a non-selected neighbour while
 * X-Ray is on, return their own answer so Sodium's check never runs. Selected neighbours, and any
 * side while X-Ray is off, fall through to Sodium's own logic.
 */
package dev.evdatra.compat.sodium;

import dev.evdatra.render.XRayState;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.DefaultFluidRenderer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While X-Ray is on, fluid sides facing non-selected blocks are not culled
 * by those blocks: a full-block side shows unless the neighbour holds the
 * same fluid, and an exposed side shows whenever it has height.
 */
@Mixin(DefaultFluidRenderer.class)
public abstract class SodiumFluidFacesMixin {

    @Inject(method = "isFullBlockFluidSideVisible", at = @At("HEAD"), cancellable = true)
    private void evdatra$visible(BlockGetter view, BlockPos pos, Direction face, FluidState fluid,
                                    CallbackInfoReturnable<Boolean> cir) {
        if (!XRayState.enabled()) {
            return;
        }
        // The neighbour is the block one step in the direction of the face being tested.
        var neighbor = view.getBlockState(pos.relative(face));
        if (!XRayState.selected(neighbor)) {
            // Visible exactly when the neighbour's fluid type differs, so water beside stone draws
            // its side while water beside water does not, keeping faces between two cells of the
            // same pool hidden.
            cir.setReturnValue(!neighbor.getFluidState().getType().isSame(fluid.getType()));
        }
    }

    @Inject(
            method = "isFluidSideExposed(Lnet/minecraft/client/renderer/block/BlockAndTintGetter;"
                    + "Lnet/minecraft/world/level/block/state/BlockState;"
                    + "Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/core/Direction;F)Z",
            at = @At("HEAD"), cancellable = true
    )
    private void evdatra$exposed(BlockAndTintGetter view, BlockState fluidState, BlockPos neighborPos,
                                    Direction opposite, float neighborHeight,
                                    CallbackInfoReturnable<Boolean> cir) {
        if (XRayState.enabled() && !XRayState.selected(view.getBlockState(neighborPos))) {
            // Any positive height counts as exposed; a height of 0 hides the side, whatever the
            // neighbour block is.
            cir.setReturnValue(neighborHeight > 0.0F);
        }
    }
}
