/*
 * Post-processes getPipeline on OIT pipeline sets: only the two terrain sets have their returned
 * pipeline passed through XRayPipelines.oitTerrain, and every other set returns its normal
 * pipeline.
 */
package dev.evdatra.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.render.XRayPipelines;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.oit.OitStage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the pipelines returned by the OIT terrain pipeline sets with
 * X-Ray's variants from {@code XRayPipelines.oitTerrain}.
 */
@Mixin(OitPipelineSet.class)
public abstract class OitWireframeMixin {

    @Inject(method = "getPipeline", at = @At("RETURN"), cancellable = true)
    private void xray$wireframe(OitStage stage, CallbackInfoReturnable<RenderPipeline> cir) {
        // The cast to Object allows an identity comparison with the shared RenderPipelines
        // constants, since the mixin class is not an OitPipelineSet at compile time.
        if ((Object) this == RenderPipelines.OIT_TERRAIN
                || (Object) this == RenderPipelines.OIT_TERRAIN_MULTIDRAW) {
            cir.setReturnValue(XRayPipelines.oitTerrain(cir.getReturnValue()));
        }
    }
}
