// Stand-in for Minecraft 26.x: the fixed setup of a render type (pipeline, textures, lightmap,
// overlay, layering, outline).
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;

import net.minecraft.client.renderer.oit.OitPipelineSet;

public class RenderSetup {
    final RenderPipeline pipeline;
    private final OitPipelineSet oitPipelineSet;
    private final Map<String, ?> textures;
    private final boolean useLightmap;
    private final boolean useOverlay;
    private final LayeringTransform layeringTransform;
    private final TextureTransform textureTransform;
    private final OutlineProperty outlineProperty;
    private final String outlineTextureName;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final boolean forceSolidModelPhase;

    public RenderSetup(RenderPipeline pipeline) {
        this(pipeline, null, Map.of(), false, false, LayeringTransform.NO_LAYERING, TextureTransform.DEFAULT_TEXTURING,
                OutlineProperty.NONE, null, false, false, false);
    }

    private RenderSetup(RenderPipeline pipeline, OitPipelineSet oitPipelineSet, Map<String, ?> textures,
                        boolean useLightmap, boolean useOverlay, LayeringTransform layeringTransform,
                        TextureTransform textureTransform, OutlineProperty outlineProperty, String outlineTextureName,
                        boolean affectsCrumbling, boolean sortOnUpload, boolean forceSolidModelPhase) {
        this.pipeline = pipeline;
        this.oitPipelineSet = oitPipelineSet;
        this.textures = textures;
        this.useLightmap = useLightmap;
        this.useOverlay = useOverlay;
        this.layeringTransform = layeringTransform;
        this.textureTransform = textureTransform;
        this.outlineProperty = outlineProperty;
        this.outlineTextureName = outlineTextureName;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
        this.forceSolidModelPhase = forceSolidModelPhase;
    }

    /** Whether a render type with this setup draws an outline. */
    public enum OutlineProperty {
        /**
         * Only NONE exists in this stub, while the game's enum also has values for render types
         * that draw an outline or affect one.
         */
        NONE
    }
}
