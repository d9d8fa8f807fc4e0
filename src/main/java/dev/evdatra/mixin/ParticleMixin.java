/*
 * Gives each particle an underwater flag through UnderwaterParticleMarker; once set it is never
 * cleared, and the tick hook removes the particle instead of ticking it while X-Ray is on.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.UnderwaterParticleMarker;
import dev.evdatra.render.XRayState;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removes particles marked as underwater on their next tick while X-Ray is enabled.
 */
@Mixin(Particle.class)
public abstract class ParticleMixin implements UnderwaterParticleMarker {

    @Shadow
    public abstract void remove();

    @Unique
    private boolean evdatra$underwater;

    @Override
    public void evdatra$markUnderwater() {
        evdatra$underwater = true;
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void evdatra$dropUnderwater(CallbackInfo ci) {
        // A marked particle keeps ticking normally while X-Ray is off and is removed on its first
        // tick after X-Ray is turned on.
        if (evdatra$underwater && XRayState.enabled()) {
            remove();
            ci.cancel();
        }
    }
}
