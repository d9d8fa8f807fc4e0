// Stand-in for Minecraft 26.x: the registered fluids and their tags.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;

/**
 * Only empty, water and lava, while the game also registers flowing water and lava.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");
    public static final Fluid LAVA = register("lava");

    static {
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, WATER);
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, LAVA);
    }

    private Fluids() {
    }

    /** Loads this class, which registers the fluids. */
    public static void bootstrap() {
    }

    private static Fluid register(String path) {
        Fluid fluid = new Fluid();
        BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(path), fluid);
        return fluid;
    }
}
