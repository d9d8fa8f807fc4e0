// Stand-in for Sodium: encodes terrain vertices; here only the vertex it is given.
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.format;

public interface ChunkVertexEncoder {
    final class Vertex {
        /** ABGR. */
        public int color;
    }
}
