// Stand-in for Minecraft 26.x: the game's built-in render pipelines (here the OIT terrain sets).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.oit.OitPipelineSet;

public final class RenderPipelines {
    public static final OitPipelineSet OIT_TERRAIN = new OitPipelineSet();
    public static final OitPipelineSet OIT_TERRAIN_MULTIDRAW = new OitPipelineSet();

    private RenderPipelines() {
    }
}
