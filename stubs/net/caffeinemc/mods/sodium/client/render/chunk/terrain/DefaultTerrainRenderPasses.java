// Stand-in for Sodium: the built-in terrain render passes.
package net.caffeinemc.mods.sodium.client.render.chunk.terrain;

public final class DefaultTerrainRenderPasses {
    public static final TerrainRenderPass SOLID = new TerrainRenderPass(false);
    public static final TerrainRenderPass TRANSLUCENT = new TerrainRenderPass(true);

    private DefaultTerrainRenderPasses() {
    }
}
