// Stand-in for Minecraft 26.x: the kind of a structure (its generation code in the real game).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * A final class with no codec, unlike Minecraft's StructureType, an interface whose codec method
 * reads and writes its structures.
 */
public final class StructureType<S extends Structure> {
    public static final StructureType<Structure> BURIED_TREASURE = register("buried_treasure");
    public static final StructureType<Structure> DESERT_PYRAMID = register("desert_pyramid");
    public static final StructureType<Structure> END_CITY = register("end_city");
    public static final StructureType<Structure> FORTRESS = register("fortress");
    public static final StructureType<Structure> IGLOO = register("igloo");
    /**
     * Typed by Structure itself, while in Minecraft each constant is typed by its structure
     * subclass, for example JIGSAW by JigsawStructure.
     */
    public static final StructureType<Structure> JIGSAW = register("jigsaw");
    public static final StructureType<Structure> JUNGLE_TEMPLE = register("jungle_temple");
    public static final StructureType<Structure> MINESHAFT = register("mineshaft");
    public static final StructureType<Structure> NETHER_FOSSIL = register("nether_fossil");
    public static final StructureType<Structure> OCEAN_MONUMENT = register("ocean_monument");
    public static final StructureType<Structure> OCEAN_RUIN = register("ocean_ruin");
    public static final StructureType<Structure> RUINED_PORTAL = register("ruined_portal");
    public static final StructureType<Structure> SHIPWRECK = register("shipwreck");
    public static final StructureType<Structure> STRONGHOLD = register("stronghold");
    public static final StructureType<Structure> SWAMP_HUT = register("swamp_hut");
    public static final StructureType<Structure> WOODLAND_MANSION = register("woodland_mansion");

    private StructureType() {
    }

    /** Loads this class, which registers the structure types. */
    public static void bootstrap() {
    }

    private static StructureType<Structure> register(String path) {
        StructureType<Structure> type = new StructureType<>();
        BuiltInRegistries.STRUCTURE_TYPE.register(Identifier.withDefaultNamespace(path), type);
        return type;
    }

    @Override
    public String toString() {
        return "StructureType{" + BuiltInRegistries.STRUCTURE_TYPE.getKey(this) + "}";
    }
}
