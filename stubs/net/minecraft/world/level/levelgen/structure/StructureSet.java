// Stand-in for Minecraft 26.x: a set of structures placed together (a worldgen registry entry).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;

/**
 * Has no placement component, unlike Minecraft's record.
 */
public record StructureSet(List<StructureSelectionEntry> structures) {
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
