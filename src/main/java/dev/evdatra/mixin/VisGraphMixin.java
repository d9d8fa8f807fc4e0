/*
 * Cancels VisGraph.setOpaque while X-Ray is enabled, so no block position gets recorded as opaque
 * while a section's visibility graph is built.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.XRayState;

import net.minecraft.client.renderer.chunk.VisGraph;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While X-Ray is on, no block is marked opaque in the vanilla section
 * visibility graph, so occlusion culling does not hide sections behind
 * see-through terrain. The twin of SodiumOcclusionMixin.
 */
@Mixin(VisGraph.class)
public abstract class VisGraphMixin {

    /**
     * HEAD with cancellable, so the check runs before any opaque cell is recorded.
     */
    @Inject(method = "setOpaque", at = @At("HEAD"), cancellable = true)
    private void xray$openSections(BlockPos pos, CallbackInfo ci) {
        // Only graphs built while X-Ray is on stay open; the X-Ray toggle rebuilds the sections.
        if (XRayState.enabled()) {
            // Cancelling skips the whole method, leaving the graph with no opaque cells for the
            // section.
            ci.cancel();
        }
    }
}
