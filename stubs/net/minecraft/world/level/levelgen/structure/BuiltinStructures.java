// Stand-in for Minecraft 26.x: the vanilla structures, as a fresh worldgen registry for a server.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

public final class BuiltinStructures {
    private BuiltinStructures() {
    }

    public static Registry<Structure> createRegistry() {
        Registry<Structure> registry = new Registry<>(Registries.STRUCTURE, null, null);
        add(registry, StructureType.JIGSAW, "pillager_outpost", "village_plains", "village_desert",
                "village_savanna", "village_snowy", "village_taiga", "bastion_remnant", "ancient_city",
                "trail_ruins", "trial_chambers");
        add(registry, StructureType.MINESHAFT, "mineshaft", "mineshaft_mesa");
        add(registry, StructureType.WOODLAND_MANSION, "mansion");
        add(registry, StructureType.JUNGLE_TEMPLE, "jungle_pyramid");
        add(registry, StructureType.DESERT_PYRAMID, "desert_pyramid");
        add(registry, StructureType.IGLOO, "igloo");
        add(registry, StructureType.SHIPWRECK, "shipwreck", "shipwreck_beached");
        add(registry, StructureType.SWAMP_HUT, "swamp_hut");
        add(registry, StructureType.STRONGHOLD, "stronghold");
        add(registry, StructureType.OCEAN_MONUMENT, "monument");
        add(registry, StructureType.OCEAN_RUIN, "ocean_ruin_cold", "ocean_ruin_warm");
        add(registry, StructureType.FORTRESS, "fortress");
        add(registry, StructureType.NETHER_FOSSIL, "nether_fossil");
        add(registry, StructureType.END_CITY, "end_city");
        add(registry, StructureType.BURIED_TREASURE, "buried_treasure");
        add(registry, StructureType.RUINED_PORTAL, "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle",
                "ruined_portal_swamp", "ruined_portal_mountain", "ruined_portal_ocean", "ruined_portal_nether");
        return registry;
    }

    private static void add(Registry<Structure> registry, StructureType<?> type, String... paths) {
        for (String path : paths) {
            // Creates a bare Structure with no biomes, step or terrain settings, unlike Minecraft,
            // where each entry is a type-specific subclass such as JigsawStructure with its own
            // settings.
            registry.register(Identifier.withDefaultNamespace(path), new Structure(type));
        }
    }
}
