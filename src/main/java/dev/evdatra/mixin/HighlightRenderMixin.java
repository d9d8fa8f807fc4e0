/*
 * Hooks the end of LevelRenderer's per-frame render-thread gizmo collection. At that point it
 * draws two layers against the camera state of the current frame: first the ore highlights, then
 * the structures found by StructureFinder. MobEspRenderMixin injects at the same point with its
 * own shadow of the same field.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.HighlightCache;
import dev.evdatra.render.StructureFinder;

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
 * Draws the ore highlights and the found structures once a frame, as gizmos,
 * when the frame's render-thread gizmo collection has just been opened.
 */
@Mixin(LevelRenderer.class)
public abstract class HighlightRenderMixin {
    /**
     * Shadow of LevelRenderer's own render state; it is only read here, never reassigned.
     */
    @Shadow @Final private LevelRenderState levelRenderState;

    /**
     * The returned collection is not used; the hook only needs to run once the method has
     * finished.
     */
    @Inject(method = "collectPerFrameRenderThreadGizmos", at = @At("RETURN"))
    private void evdatra$drawHighlights(CallbackInfoReturnable<Gizmos.TemporaryCollection> cir) {
        // The camera of the frame being drawn; the highlights come first, then the structures.
        HighlightCache.render(this.levelRenderState.cameraRenderState);
        // StructureFinder gets the same camera state, so both layers are drawn from one viewpoint
        // per frame.
        StructureFinder.render(this.levelRenderState.cameraRenderState);
    }
}
