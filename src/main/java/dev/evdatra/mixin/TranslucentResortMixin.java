/*
 * Cancels LevelRenderer's translucent section re-sort scheduling at its start whenever X-Ray is
 * on, so the camera position passed in is ignored.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.XRayState;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips scheduling translucent section re-sorts while X-Ray is enabled.
 */
@Mixin(LevelRenderer.class)
public abstract class TranslucentResortMixin {

    @Inject(method = "scheduleTranslucentSectionResort", at = @At("HEAD"), cancellable = true)
    private void xray$noResort(Vec3 cameraPos, CallbackInfo ci) {
        // Once X-Ray is turned off, calls go through to the normal scheduling again.
        if (XRayState.enabled()) ci.cancel();
    }
}
