// Stand-in for Minecraft 26.x: the fixed setup of a render type (here only its pipeline).
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class RenderSetup {
    final RenderPipeline pipeline;

    public RenderSetup(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }
}
