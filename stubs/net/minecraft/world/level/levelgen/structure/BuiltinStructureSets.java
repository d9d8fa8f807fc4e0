// Stand-in for Minecraft 26.x: the vanilla structure sets, as a fresh worldgen registry for a server.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

public final class BuiltinStructureSets {
    private BuiltinStructureSets() {
    }

    public static Registry<StructureSet> createRegistry(Registry<Structure> structures) {
        Registry<StructureSet> registry = new Registry<>(Registries.STRUCTURE_SET, null, null);
        add(registry, structures, "villages", "village_plains", "village_desert", "village_savanna",
                "village_snowy", "village_taiga");
        add(registry, structures, "desert_pyramids", "desert_pyramid");
        add(registry, structures, "igloos", "igloo");
        add(registry, structures, "jungle_temples", "jungle_pyramid");
        add(registry, structures, "swamp_huts", "swamp_hut");
        add(registry, structures, "pillager_outposts", "pillager_outpost");
        add(registry, structures, "ancient_cities", "ancient_city");
        add(registry, structures, "ocean_monuments", "monument");
        add(registry, structures, "woodland_mansions", "mansion");
        add(registry, structures, "buried_treasures", "buried_treasure");
        add(registry, structures, "mineshafts", "mineshaft", "mineshaft_mesa");
        add(registry, structures, "ruined_portals", "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle",
                "ruined_portal_swamp", "ruined_portal_mountain", "ruined_portal_ocean", "ruined_portal_nether");
        add(registry, structures, "shipwrecks", "shipwreck", "shipwreck_beached");
        add(registry, structures, "ocean_ruins", "ocean_ruin_cold", "ocean_ruin_warm");
        // Both get weight 1 here, while Minecraft weighs fortress 2 and bastion_remnant 3.
        add(registry, structures, "nether_complexes", "fortress", "bastion_remnant");
        add(registry, structures, "nether_fossils", "nether_fossil");
        add(registry, structures, "end_cities", "end_city");
        add(registry, structures, "strongholds", "stronghold");
        add(registry, structures, "trail_ruins", "trail_ruins");
        add(registry, structures, "trial_chambers", "trial_chambers");
        return registry;
    }

    private static void add(Registry<StructureSet> registry, Registry<Structure> structures, String path,
            String... members) {
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
        for (String member : members) {
            // Every entry gets weight 1 and the set gets no placement, unlike Minecraft, where
            // each structure set carries a placement rule for where its starts may go.
            entries.add(new StructureSet.StructureSelectionEntry(
                    structures.get(Identifier.withDefaultNamespace(member)).orElseThrow(), 1));
        }
        registry.register(Identifier.withDefaultNamespace(path), new StructureSet(entries));
    }
}
