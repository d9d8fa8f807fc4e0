/*
 * After ChunkSectionLayer.pipeline returns, the translucent layer's pipeline is passed through
 * XRayPipelines.translucent and replaced by the result. Every other layer keeps the pipeline it
 * returned.
 */
package dev.evdatra.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.render.XRayPipelines;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkSectionLayer.class)
public abstract class ChunkLayerMixin {
    @Inject(method = "pipeline", at = @At("RETURN"), cancellable = true)
    private void xray$pipeline(boolean translucencyMask, CallbackInfoReturnable<RenderPipeline> cir) {
        // The check compares identity against the TRANSLUCENT constant, and the translucencyMask
        // argument plays no part in it.
        if (((Object) this) == ChunkSectionLayer.TRANSLUCENT) {
            cir.setReturnValue(XRayPipelines.translucent(cir.getReturnValue()));
        }
    }
}
