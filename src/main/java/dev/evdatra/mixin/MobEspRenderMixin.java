/*
 * Adds ESP drawing to the end of LevelRenderer's per-frame render-thread gizmo collection. It
 * passes the whole level render state to MobEspRenderer.renderBoxes. It hands over the full state
 * rather than just the camera, because the boxes, labels and tracers come from the entity states
 * extracted into it.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.MobEspRenderer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.gizmos.Gizmos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Draws the ESP boxes, player labels and tracers of the frame's extracted
 * entities when the frame's render-thread gizmo collection has just been opened.
 */
@Mixin(LevelRenderer.class)
public abstract class MobEspRenderMixin {
    /**
     * Read-only shadow of LevelRenderer's render state for the frame being drawn.
     */
    @Shadow @Final private LevelRenderState levelRenderState;

    /**
     * Same injection point as HighlightRenderMixin; neither mixin sets a priority here.
     */
    @Inject(method = "collectPerFrameRenderThreadGizmos", at = @At("RETURN"))
    private void evdatra$drawEsp(CallbackInfoReturnable<Gizmos.TemporaryCollection> cir) {
        // The entity states carry what MobEspExtractorMixin stored on them during extraction.
        MobEspRenderer.renderBoxes(this.levelRenderState);
    }
}
