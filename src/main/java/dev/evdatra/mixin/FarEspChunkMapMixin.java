/*
 * Hooks the end of ChunkMap.tick to rerun each tracked entity's updatePlayer for far ESP owners.
 * The call goes through the FarEspTracking.Tracked interface that the tracked-entity mixin adds,
 * and that is where the widened range is applied.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.FarEspTracking;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-runs the tracking update of every tracked entity for the far ESP owner
 * every 20 ticks while far ESP is active, and right away when it is toggled.
 */
@Mixin(ChunkMap.class)
public abstract class FarEspChunkMapMixin {
    @Shadow @Final private Int2ObjectMap<?> entityMap;
    @Shadow @Final private ServerLevel level;

    /**
     * Counts ticks since the last refresh and is reset to 0 whenever one runs.
     */
    @Unique private int evdatra$farEspTimer;
    /**
     * Holds the activity seen at the last refresh, so an on/off toggle shows up as a mismatch.
     */
    @Unique private boolean evdatra$farEspWasActive;

    @Inject(method = "tick()V", at = @At("TAIL"))
    private void evdatra$refreshFarEsp(CallbackInfo ci) {
        boolean active = FarEspTracking.active();
        // If far ESP was off at the last refresh and is still off, nothing runs and the timer does
        // not advance.
        if (!active && !evdatra$farEspWasActive) {
            return;
        }
        // On a toggle the comparison fails, so the increment is skipped and the refresh happens at
        // once. Otherwise the timer must reach 20: after a reset to 0, the twentieth following
        // tick refreshes.
        if (active == evdatra$farEspWasActive && ++evdatra$farEspTimer < 20) {
            return;
        }
        evdatra$farEspTimer = 0;
        // Switching off also triggers one refresh, so the tracking checks run again with far ESP
        // inactive.
        evdatra$farEspWasActive = active;

        for (ServerPlayer player : this.level.players()) {
            if (!FarEspTracking.isOwner(player)) {
                continue;
            }
            // The cast relies on the tracked-entity mixin making every ChunkMap$TrackedEntity
            // implement Tracked.
            for (Object tracked : this.entityMap.values()) {
                ((FarEspTracking.Tracked) tracked).evdatra$updatePlayer(player);
            }
        }
    }
}
