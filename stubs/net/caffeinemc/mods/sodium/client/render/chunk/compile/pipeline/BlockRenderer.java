// Stand-in for Sodium: renders the quads of a block into a chunk section's buffers.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.DefaultMaterials;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.Material;
import net.caffeinemc.mods.sodium.client.render.model.AbstractBlockRenderContext;
import net.caffeinemc.mods.sodium.client.render.model.MutableQuadViewImpl;

public class BlockRenderer extends AbstractBlockRenderContext {
    public void processQuad(MutableQuadViewImpl quad) {
        // Nothing is lit or buffered here, unlike in Sodium.
        bufferQuad(quad, new float[4], DefaultMaterials.SOLID);
    }

    private void bufferQuad(MutableQuadViewImpl quad, float[] brightness, Material material) {
    }
}
