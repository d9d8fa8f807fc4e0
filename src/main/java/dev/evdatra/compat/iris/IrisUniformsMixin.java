/*
 * Rewrites two Iris uniform getters at their return, after Iris has computed its own value, so
 * shaderpacks read the substituted values.
 */
package dev.evdatra.compat.iris;

import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.XRayState;

import net.irisshaders.iris.uniforms.CommonUniforms;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Iris uniform overrides: fullbright reports full night vision, and while
 * X-Ray is on an eye in water reads as not submerged.
 */
@Mixin(value = CommonUniforms.class, remap = false)
public abstract class IrisUniformsMixin {

    @Inject(method = "getNightVision()F", at = @At("RETURN"), cancellable = true, remap = false)
    private static void evdatra$fullbright(CallbackInfoReturnable<Float> cir) {
        // The config is read on each call rather than cached here.
        if (XRayConfigManager.get().fullbright) {
            cir.setReturnValue(1.0F);
        }
    }

    @Inject(method = "isEyeInWater()I", at = @At("RETURN"), cancellable = true, remap = false)
    private static void evdatra$noWaterFog(CallbackInfoReturnable<Integer> cir) {
        // Only code 1 is rewritten; any other eye-in-water code passes through unchanged.
        if (cir.getReturnValueI() == 1 && XRayState.enabled()) {
            cir.setReturnValue(0);
        }
    }
}
