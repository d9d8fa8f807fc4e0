package dev.evdatra.render;

import net.minecraft.world.phys.Vec3;

/** A player name tag with its health values. */
public record PlayerLabel(
        Vec3 anchor,
        String name,
        float health,
        float maxHealth,
        float absorption,
        boolean showNumbers,
        boolean showBar) {
}
