/*
 * Lets extraction store, and rendering later read back, per-entity ESP data; a null box or label
 * means none applies for that frame.
 */
package dev.evdatra.render;

import net.minecraft.world.phys.AABB;

/** Mob ESP data attached to an EntityRenderState: box, box color and player label. */
public interface MobEspRenderState {
    void evdatra$setEspBox(AABB worldBox, int color);

    AABB evdatra$espBox();

    int evdatra$espColor();

    void evdatra$setPlayerLabel(PlayerLabel label);

    PlayerLabel evdatra$playerLabel();
}
