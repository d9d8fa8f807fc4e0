// Stand-in for Minecraft 26.x: the fluid part of a block state.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/**
 * Holds only the type, without the game's level and falling properties.
 */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.builtInRegistryHolder().is(tag);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    @Override
    public String toString() {
        return "FluidState" + type;
    }
}
