/*
 * Tags each particle that the underwater suspended-particle provider creates. It does this by
 * calling evdatra$markUnderwater, which ParticleMixin adds to every Particle. The mark is set
 * once, at creation, so later checks only need to read it.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.UnderwaterParticleMarker;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SuspendedParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks each underwater speck as it is created, so ParticleMixin can drop it
 * while X-Ray is on.
 */
@Mixin(SuspendedParticle.UnderwaterProvider.class)
public abstract class UnderwaterParticleMixin {

    /**
     * RETURN, so the finished particle is available as the return value before the caller receives
     * it.
     */
    @Inject(method = "createParticle", at = @At("RETURN"))
    private void evdatra$markUnderwater(CallbackInfoReturnable<Particle> cir) {
        // Every particle implements UnderwaterParticleMarker through ParticleMixin. A provider may
        // return no particle.
        Particle particle = cir.getReturnValue();
        // Without this check the cast and call would throw whenever the provider returns null.
        if (particle != null) {
            ((UnderwaterParticleMarker) particle).evdatra$markUnderwater();
        }
    }
}
