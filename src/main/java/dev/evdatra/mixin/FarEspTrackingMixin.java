/*
 * Replaces the effective range read inside updatePlayer with Integer.MAX_VALUE when
 * FarEspTracking.extend approves the entity and player pair. It also exposes updatePlayer through
 * the Tracked interface so the ChunkMap tick hook can call it.
 */
package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.evdatra.render.FarEspTracking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Lifts the server-side tracking range limit for entities that far ESP extends to a player. */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class FarEspTrackingMixin implements FarEspTracking.Tracked {
    @Shadow @Final Entity entity;

    @Shadow public abstract void updatePlayer(ServerPlayer player);

    @ModifyExpressionValue(
            method = "updatePlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ChunkMap$TrackedEntity;getEffectiveRange()I"))
    private int evdatra$farEspRange(int range, @Local(argsOnly = true) ServerPlayer player) {
        // MAX_VALUE makes the range effectively unbounded; pairs that are not approved keep the
        // vanilla range.
        return FarEspTracking.extend(this.entity, player) ? Integer.MAX_VALUE : range;
    }

    @Override
    public void evdatra$updatePlayer(ServerPlayer player) {
        // This bridge is needed because the shadowed method cannot be reached through the
        // interface type.
        this.updatePlayer(player);
    }
}
