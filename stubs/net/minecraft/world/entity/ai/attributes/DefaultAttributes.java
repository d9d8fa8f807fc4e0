// Stand-in for Minecraft 26.x: which entity types have default attributes (the living ones).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class DefaultAttributes {
    private DefaultAttributes() {
    }

    /**
     * This stub tests the base class, while Minecraft looks up its registered supplier map.
     */
    public static boolean hasSupplier(EntityType<?> type) {
        return LivingEntity.class.isAssignableFrom(type.getBaseClass());
    }
}
