/*
 * Decides per entity and server player whether tracking should reach past the usual range. It
 * requires the client Mob ESP options, the single-player owner check and a non-null ESP
 * resolution. Tracked lets an entity be asked to refresh its tracking for one player.
 */
package dev.evdatra.render;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Decides whether entity tracking is extended for Mob ESP beyond the normal tracking range. */
public final class FarEspTracking {
    private FarEspTracking() {
    }

    /** True when Mob ESP and its full view distance option are both enabled. */
    public static boolean active() {
        XRayConfig config = XRayConfigManager.get();
        return config.mobEspFullViewDistance && config.mobEspEnabled;
    }

    /** Only the owner of the hosting single-player server is tracked. */
    public static boolean isOwner(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        return server != null && server.isSingleplayerOwner(player.nameAndId());
    }

    /** Whether tracking of the entity should be extended for the player. */
    public static boolean extend(Entity entity, ServerPlayer player) {
        // The config and owner checks run before the fuller ESP resolution. That resolution uses
        // the server player as the camera entity, so any range cap is measured from that player's
        // eyes.
        return active()
                && isOwner(player)
                && MobEspRenderer.settings(entity, player) != null;
    }

    /** Implemented by entities whose tracking can be updated for a player. */
    public interface Tracked {
        void evdatra$updatePlayer(ServerPlayer player);
    }
}
