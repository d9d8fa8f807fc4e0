// Stand-in for Sodium: draws terrain passes, with one pipeline compiled per pass.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.renderer.oit.OitStage;

public abstract class ShaderChunkRenderer {
    protected abstract RenderPipeline compileProgram(TerrainRenderPass pass, OitStage stage);

    /**
     * Empty here, while Sodium's begin binds the pass's shader program.
     */
    protected void begin(TerrainRenderPass pass, FogParameters fog, GpuSampler sampler) {
    }

    protected void end(TerrainRenderPass pass) {
    }
}
