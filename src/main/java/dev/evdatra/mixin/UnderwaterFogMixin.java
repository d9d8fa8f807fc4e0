/*
 * Rewrites the result of FogRenderer.getFogType after vanilla has worked it out. Water fog becomes
 * atmospheric fog, but only while X-Ray is enabled.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.XRayState;

import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Suppresses the underwater fog while X-Ray is enabled: a camera in water
 * gets the fog of open air.
 */
@Mixin(FogRenderer.class)
public abstract class UnderwaterFogMixin {

    /**
     * RETURN with cancellable=true lets the hook replace the computed value without repeating
     * vanilla's camera checks.
     */
    @Inject(method = "getFogType", at = @At("RETURN"), cancellable = true)
    private void xray$noWaterFog(CallbackInfoReturnable<FogType> cir) {
        // Only WATER changes; lava and the other fogs pass through, and nothing changes while
        // X-Ray is off.
        if (cir.getReturnValue() == FogType.WATER && XRayState.enabled()) {
            // The camera is still in water; only the fog type reported for it changes.
            cir.setReturnValue(FogType.ATMOSPHERIC);
        }
    }
}
