package dev.evdatra.mixin;

import dev.evdatra.render.MobEspRenderer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the ESP boxes, player labels and tracers of the frame's extracted
 * entities while the frame's gizmos are collected.
 */
@Mixin(LevelRenderer.class)
public abstract class MobEspRenderMixin {
    @Shadow @Final private LevelRenderState levelRenderState;

    @Inject(method = "collectPerFrameGizmos", at = @At("TAIL"))
    private void evdatra$drawEsp(CallbackInfo ci) {
        // The entity states carry what MobEspExtractorMixin stored on them during extraction.
        MobEspRenderer.renderBoxes(this.levelRenderState);
    }
}
