/*
 * Short-circuits Sodium's choice of sort type at its head, so the heuristic itself does not run
 * while X-Ray is on; with X-Ray off it runs unchanged.
 */
package dev.evdatra.compat.sodium;

import dev.evdatra.render.XRayState;

import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.SortType;
import net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting.TranslucentGeometryCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While X-Ray is on, translucent geometry is left unsorted
 * ({@link SortType#NONE}).
 */
@Mixin(value = TranslucentGeometryCollector.class, remap = false)
public abstract class SodiumSortMixin {

    @Inject(method = "sortTypeHeuristic", at = @At("HEAD"), cancellable = true, remap = false)
    private void evdatra$unsorted(CallbackInfoReturnable<SortType> cir) {
        if (XRayState.enabled()) {
            // NONE is returned for any geometry collected while X-Ray is on, whatever its shape.
            cir.setReturnValue(SortType.NONE);
        }
    }
}
