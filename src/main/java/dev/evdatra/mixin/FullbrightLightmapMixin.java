/*
 * Two injections bracket extract: the HEAD one detects fullbright toggles, and the RETURN one
 * overwrites the state that extract filled.
 */
package dev.evdatra.mixin;

import dev.evdatra.config.XRayConfigManager;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forces a lightmap re-extraction when fullbright is toggled and overrides the
 * extracted lightmap state with full brightness while it is on.
 */
@Mixin(LightmapRenderStateExtractor.class)
public abstract class FullbrightLightmapMixin {
    @Shadow private boolean needsUpdate;

    /**
     * Holds the fullbright value seen at the previous extract. It starts false, so enabling
     * fullbright before the first extract also counts as a change.
     */
    @Unique private boolean evdatra$wasFullbright;

    @Inject(method = "extract", at = @At("HEAD"))
    private void evdatra$refreshAfterToggle(LightmapRenderState lightmapRenderState, float partialTick, CallbackInfo ci) {
        boolean fullbright = XRayConfigManager.get().fullbright;
        if (fullbright != this.evdatra$wasFullbright) {
            // Setting needsUpdate on both the on and off edges asks the extractor to rebuild the
            // lightmap state during this call.
            this.needsUpdate = true;
        }
        // This is updated on every call, so only the call where the flag changes sees a mismatch.
        this.evdatra$wasFullbright = fullbright;
    }

    @Inject(method = "extract", at = @At("RETURN"))
    private void evdatra$applyFullbright(LightmapRenderState lightmapRenderState, float partialTick, CallbackInfo ci) {
        // Nothing is overridden while blockLightTint is null, so only states whose tint has been
        // set are touched.
        if (!XRayConfigManager.get().fullbright || lightmapRenderState.blockLightTint == null) {
            return;
        }

        // The state is marked dirty on every extract while fullbright is on, so the overridden
        // values are pushed each frame. White ambient colour and zero scales remove the darkness
        // effect and the boss overlay darkening.
        lightmapRenderState.needsUpdate = true;
        lightmapRenderState.ambientColor = LightmapRenderStateExtractor.WHITE;
        lightmapRenderState.darknessEffectScale = 0.0F;
        lightmapRenderState.bossOverlayWorldDarkening = 0.0F;
    }
}
