/*
 * Cancels Sodium's fluid render call at its head, so a hidden fluid emits no geometry for that
 * block. This hook checks nothing else itself, so whether X-Ray must be on is left to hideFluid.
 */
package dev.evdatra.compat.sodium;

import dev.evdatra.render.XRayState;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.ChunkBuildBuffers;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.TranslucentGeometryCollector;
import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.caffeinemc.mods.sodium.fabric.render.FluidRendererImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering fluids that {@link XRayState#hideFluid} says to hide.
 */
@Mixin(FluidRendererImpl.class)
public abstract class SodiumFluidMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void evdatra$fluid(LevelSlice level, BlockState state, FluidState fluid,
                                  BlockPos pos, BlockPos offset,
                                  TranslucentGeometryCollector collector,
                                  ChunkBuildBuffers buffers, CallbackInfo ci) {
        if (XRayState.hideFluid(fluid)) {
            // Cancelling at HEAD skips the whole method, so nothing is added to the build buffers
            // or the translucent collector for this fluid.
            ci.cancel();
        }
    }
}
