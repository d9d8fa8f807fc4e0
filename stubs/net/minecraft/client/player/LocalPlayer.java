// Stand-in for Minecraft 26.x: the player controlled by this client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, NameAndId nameAndId) {
        super(level, nameAndId);
    }

    /**
     * Turns the player to look from its eyes at {@code target} and returns what the crosshair
     * then hits within {@code reach} blocks (the first block on the way, or a miss).
     */
    public HitResult aimAt(Vec3 target, double reach) {
        Vec3 d = target.subtract(getEyePosition());
        double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        setXRot((float) Math.toDegrees(-Math.atan2(d.y, horizontal)));
        return pick(reach, 1.0f, false);
    }
}
