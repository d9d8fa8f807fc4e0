// Stand-in for Sodium: collects a section's translucent quads and picks their sort type.
package net.caffeinemc.mods.sodium.client.render.chunk.translucent_sorting;

public class TranslucentGeometryCollector {
    public SortType sortTypeHeuristic() {
        // Fixed here, while Sodium picks the type by geometry.
        return SortType.DYNAMIC;
    }
}
