// Stand-in for Sodium: the options a terrain shader program is built with.
package net.caffeinemc.mods.sodium.client.render.chunk.shader;

import net.caffeinemc.mods.sodium.client.gl.shader.ShaderConstants;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;

public record ChunkShaderOptions(TerrainRenderPass pass) {
    public ShaderConstants constants() {
        // Always empty here, unlike Sodium's per-pass defines.
        return ShaderConstants.builder().build();
    }
}
