// Stand-in for Minecraft 26.x: the level's tick rate state (/tick freeze).
package net.minecraft.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class TickRateManager {
    private boolean frozen;

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** Frozen ticking stops every entity except players. */
    public boolean isEntityFrozen(Entity entity) {
        // Unlike the real check, entities carrying a player freeze too.
        return frozen && !(entity instanceof Player);
    }
}
