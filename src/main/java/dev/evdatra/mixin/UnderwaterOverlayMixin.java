/*
 * Cancels the static submitWater method of ScreenEffectRenderer at its start whenever X-Ray is
 * enabled; with X-Ray off the overlay is drawn as usual.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.XRayState;

import net.minecraft.client.renderer.ScreenEffectRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the underwater screen overlay while X-Ray is enabled.
 */
@Mixin(ScreenEffectRenderer.class)
public abstract class UnderwaterOverlayMixin {

    @Inject(method = "submitWater", at = @At("HEAD"), cancellable = true)
    private static void evdatra$noWaterOverlay(CallbackInfo ci) {
        // The check is made on every call rather than cached, so toggling X-Ray applies to the
        // next call.
        if (XRayState.enabled()) ci.cancel();
    }
}
