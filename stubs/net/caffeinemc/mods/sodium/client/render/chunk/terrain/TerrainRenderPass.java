// Stand-in for Sodium: one terrain render pass (solid, cutout or translucent).
package net.caffeinemc.mods.sodium.client.render.chunk.terrain;

public class TerrainRenderPass {
    private final boolean translucent;

    public TerrainRenderPass(boolean translucent) {
        this.translucent = translucent;
    }

    public boolean isTranslucent() {
        return translucent;
    }
}
