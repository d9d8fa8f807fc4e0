// Stand-in for Minecraft 26.x: the per-frame render state extracted from one entity.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public EntityType<?> entityType;
    /** Interpolated render position. */
    public double x;
    public double y;
    public double z;
    /** Offset applied while riding, or null. */
    public Vec3 passengerOffset;
    /** Outline colour (ARGB), 0 for none. */
    public int outlineColor;
    /** Name tag shown above the entity, or null. */
    public Component nameTag;
}
