package dev.evdatra.render;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.rendertype.RenderSetup;

// Copies a render setup onto the given pipeline.
public interface RenderSetupCopy {
    /**
     * The name takes a prefixed form, as evdatra$ does on UnderwaterParticleMarker.
     */
    RenderSetup xray$copy(RenderPipeline pipeline);
}
