// Stand-in for Fabric API (renderer API v1): a quad a block model emits, open to changes.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.Direction;

public interface MutableQuadView {
    /** The face a neighbour can cull, or null. */
    Direction cullFace();

    Direction nominalFace();

    /** ARGB colour of a vertex. */
    int color(int vertex);

    MutableQuadView color(int vertex, int color);

    MutableQuadView lightmap(int vertex, int lightmap);

    MutableQuadView emissive(boolean emissive);

    MutableQuadView ambientOcclusion(TriState ao);

    MutableQuadView chunkLayer(ChunkSectionLayer layer);
}
