// Stand-in for Minecraft 26.x: the pipelines of one order-independent transparency setup, one per
// stage.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class OitPipelineSet {
    /** The pipeline of a stage; the stand-in draws no terrain, so there is none. */
    public RenderPipeline getPipeline(OitStage stage) {
        return null;
    }
}
