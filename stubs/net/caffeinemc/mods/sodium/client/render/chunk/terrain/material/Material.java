// Stand-in for Sodium: the material of a terrain quad, naming its render pass.
package net.caffeinemc.mods.sodium.client.render.chunk.terrain.material;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;

public class Material {
    public final TerrainRenderPass pass;

    public Material(TerrainRenderPass pass) {
        this.pass = pass;
    }
}
