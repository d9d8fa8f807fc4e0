// Stand-in for Minecraft 26.x: the layers a chunk section's mesh is split into, each drawn with
// its own pipeline.
package net.minecraft.client.renderer.chunk;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public enum ChunkSectionLayer {
    SOLID,
    CUTOUT,
    TRANSLUCENT;

    /** The pipeline this layer draws with; the stand-in draws no terrain, so there is none. */
    public RenderPipeline pipeline(boolean translucencyMask) {
        return null;
    }
}
