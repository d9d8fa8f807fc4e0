/*
 * Adds three per-instance fields to every EntityRenderState and exposes them through the
 * MobEspRenderState interface, so ESP data written during extraction travels with that render
 * state.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.MobEspRenderState;
import dev.evdatra.render.PlayerLabel;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Give every entity render state storage for an ESP box, colour and player label. */
@Mixin(EntityRenderState.class)
public abstract class MobEspStateMixin implements MobEspRenderState {

    /**
     * Stays null until evdatra$setEspBox is called, and the colour stored with it reads 0 before
     * then; the label is likewise null until set.
     */
    @Unique private AABB evdatra$box;
    @Unique private int evdatra$color;
    @Unique private PlayerLabel evdatra$label;

    @Override
    public void evdatra$setEspBox(AABB box, int color) {
        evdatra$box = box;
        evdatra$color = color;
    }

    @Override
    public AABB evdatra$espBox() {
        return evdatra$box;
    }

    @Override
    public int evdatra$espColor() {
        return evdatra$color;
    }

    @Override
    public void evdatra$setPlayerLabel(PlayerLabel label) {
        evdatra$label = label;
    }

    @Override
    public PlayerLabel evdatra$playerLabel() {
        return evdatra$label;
    }
}
