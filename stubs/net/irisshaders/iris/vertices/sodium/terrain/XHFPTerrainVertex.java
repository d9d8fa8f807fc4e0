// Stand-in for Iris: the terrain vertex format Iris uses with Sodium, which packs the block id.
package net.irisshaders.iris.vertices.sodium.terrain;

public class XHFPTerrainVertex {
    int packBlockId(ChunkVertexExtension vertex) {
        // Always 0 here, unlike Iris, which packs the vertex's block id.
        return 0;
    }
}
