// Stand-in for Minecraft 26.x: a structure definition (a worldgen registry entry), of a type.
package net.minecraft.world.level.levelgen.structure;

/**
 * Concrete and without settings, unlike Minecraft's abstract Structure.
 */
public class Structure {
    private final StructureType<?> type;

    public Structure(StructureType<?> type) {
        this.type = type;
    }

    public StructureType<?> type() {
        return type;
    }
}
