// Stand-in for Sodium: collects a section's terrain vertices.
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.builder;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.Material;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

public class ChunkMeshBufferBuilder {
    private final List<Integer> colors = new ArrayList<>();

    public void push(ChunkVertexEncoder.Vertex[] vertices, Material material) {
        // Only the colours are kept here, while Sodium encodes whole vertices.
        for (ChunkVertexEncoder.Vertex vertex : vertices) colors.add(vertex.color);
    }
}
