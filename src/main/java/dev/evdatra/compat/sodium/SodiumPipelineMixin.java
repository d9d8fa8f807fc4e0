/*
 * Swaps the return value of Sodium's terrain program compilation; the pipeline Sodium built is
 * passed to XRayPipelines.translucent, which produces the replacement from it.
 */
package dev.evdatra.compat.sodium;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.render.XRayPipelines;

import net.caffeinemc.mods.sodium.client.render.chunk.ShaderChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.client.renderer.oit.OitStage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the pipeline Sodium compiles for translucent terrain passes with
 * the one from {@link XRayPipelines#translucent}; other passes keep theirs.
 */
@Mixin(ShaderChunkRenderer.class)
public abstract class SodiumPipelineMixin {

    @Inject(method = "compileProgram", at = @At("RETURN"), cancellable = true)
    private void evdatra$pipeline(TerrainRenderPass pass, OitStage stage,
                                     CallbackInfoReturnable<RenderPipeline> cir) {
        // The check is on the pass alone, not on X-Ray state, so the swap happens whenever a
        // translucent program is compiled, whatever the OIT stage.
        if (pass.isTranslucent()) {
            cir.setReturnValue(XRayPipelines.translucent(cir.getReturnValue()));
        }
    }
}
