package dev.evdatra.compat.sodium;

import dev.evdatra.render.XRayState;

import net.caffeinemc.mods.sodium.client.render.chunk.occlusion.DirectionalVisGraph;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While X-Ray is on, no cell is marked opaque in Sodium's section
 * visibility graph, so occlusion culling does not hide sections behind
 * see-through terrain.
 */
@Mixin(DirectionalVisGraph.class)
public abstract class SodiumOcclusionMixin {

    @Inject(method = "setOpaque", at = @At("HEAD"), cancellable = true)
    private void evdatra$openSections(int localX, int localY, int localZ, CallbackInfo ci) {
        // With every setOpaque call dropped, each cell stays open and sections stay connected, but
        // only in graphs built while X-Ray is on.
        if (XRayState.enabled()) {
            ci.cancel();
        }
    }
}
