package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.evdatra.compat.EntityCullingCompat;
import dev.evdatra.render.MobEspRenderer;
import dev.evdatra.render.XRayState;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks entity extraction for X-Ray's ESP: ESP'd entities are kept visible to
 * culling, get their ESP state built on extraction, and tracers are emitted
 * after the visible entities are extracted.
 */
@Mixin(LevelExtractor.class)
public abstract class MobEspExtractorMixin {

    /** Tells the entity culling compat whether ESP targets this entity before extracting it. */
    @WrapMethod(method = "extractEntity")
    private EntityRenderState evdatra$keepVisible(Entity entity, float partialTick,
                                                     Operation<EntityRenderState> original) {
        // The hint is sent for every extracted entity, true for ESP targets and false otherwise,
        // and only while the culling compat is active.
        if (EntityCullingCompat.active()) {
            EntityCullingCompat.keepVisible(entity, MobEspRenderer.settings(entity) != null);
        }
        // The original extraction always runs; this wrapper only adds the culling hint before it.
        return original.call(entity, partialTick);
    }

    /** Build the per-entity ESP state on every extracted entity. */
    @Inject(method = "extractEntity", at = @At("RETURN"))
    private void evdatra$extractEsp(Entity entity, float partialTick,
                                       CallbackInfoReturnable<EntityRenderState> cir) {
        // This runs at RETURN, so the return value is the render state the original method just
        // built for this entity.
        MobEspRenderer.extract(entity, cir.getReturnValue());
    }

    /** Emit tracer lines once the visible entities have been extracted. */
    @Inject(method = "extractVisibleEntities", at = @At("TAIL"))
    private void evdatra$extractTracers(Camera camera, Frustum frustum, DeltaTracker deltaTracker,
                                           LevelRenderState output, CallbackInfo ci) {
        // TAIL places tracer extraction after every visible entity of this pass has been
        // extracted.
        MobEspRenderer.extractTracers(deltaTracker);
    }

    /**
     * Entities without ESP settings may be hidden by X-Ray; ESP'd entities count as
     * visible whenever their slightly inflated bounding box is inside the frustum.
     */
    @Inject(method = "isEntityVisible", at = @At("HEAD"), cancellable = true)
    private void evdatra$includeHiddenMob(Entity entity, Frustum frustum, double camX, double camY,
                                             double camZ, float partialTick, long nanos,
                                             CallbackInfoReturnable<Boolean> cir) {
        // Entities without ESP settings are forced invisible only when XRayState hides them;
        // otherwise the vanilla check decides.
        if (MobEspRenderer.settings(entity) == null) {
            if (XRayState.hideMob(entity)) {
                cir.setReturnValue(false);
            }
            return;
        }
        // inflate(0.5) adds half a block on each side, so a 0.6-wide mob is tested as 1.6 wide.
        // Outside that box the vanilla check still runs, so an ESP target is never hidden here.
        if (frustum.isVisible(entity.getBoundingBox().inflate(0.5))) {
            cir.setReturnValue(true);
        }
    }
}
