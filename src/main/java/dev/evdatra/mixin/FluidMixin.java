/*
 * Cancels tessellation of any fluid that XRayState hides. While x-ray is on, it also stops
 * unselected neighbour blocks from occluding fluid faces, so fluid surfaces beside hidden blocks
 * are still drawn.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.XRayState;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.FluidRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FluidRenderer.class, priority = 1100)
public abstract class FluidMixin {
    @Inject(method = "tesselate", at = @At("HEAD"), cancellable = true)
    private void xray$fluid(
            BlockAndTintGetter level,
            BlockPos pos,
            FluidRenderer.Output output,
            BlockState blockState,
            FluidState fluidState,
            CallbackInfo ci) {
        // Cancelling at HEAD means no geometry is emitted for this fluid block.
        if (XRayState.hideFluid(fluidState)) {
            ci.cancel();
        }
    }

    @Inject(method = "isFaceOccludedByNeighbor", at = @At("HEAD"), cancellable = true)
    private static void xray$face(Direction direction, float cornerHeight, BlockState neighbor, CallbackInfoReturnable<Boolean> cir) {
        // Returning false makes the face count as visible, while selected neighbours fall through
        // to the vanilla occlusion test.
        if (XRayState.enabled() && !XRayState.selected(neighbor)) {
            cir.setReturnValue(false);
        }
    }
}
