/*
 * Lets a RenderSetup produce a copy of itself with another pipeline: the shadowed final fields are
 * read from the existing setup and fed back through the private constructor via an invoker. Every
 * field except the pipeline is carried over, while the sort flag is always passed as true.
 */
package dev.evdatra.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.render.RenderSetupCopy;

import java.util.Map;

import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.LayeringTransform;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.TextureTransform;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@code RenderSetup}'s private constructor so a setup can be copied
 * with a different pipeline (see {@link RenderSetupCopy}).
 */
@Mixin(RenderSetup.class)
public abstract class RenderSetupMixin implements RenderSetupCopy {

    @Shadow
    @Final
    private Map<String, ?> textures;
    @Shadow
    @Final
    private boolean useLightmap;
    @Shadow
    @Final
    private boolean useOverlay;
    @Shadow
    @Final
    private LayeringTransform layeringTransform;
    @Shadow
    @Final
    private @Nullable OitPipelineSet oitPipelineSet;
    @Shadow
    @Final
    private @Nullable String outlineTextureName;
    @Shadow
    @Final
    private boolean forceSolidModelPhase;
    @Shadow
    @Final
    private TextureTransform textureTransform;
    @Shadow
    @Final
    private RenderSetup.OutlineProperty outlineProperty;
    @Shadow
    @Final
    private boolean affectsCrumbling;

    /**
     * Argument order must match RenderSetup's constructor exactly, since the invoker binds to it
     * by signature; Mixin replaces the body, so the AssertionError is never reached once the
     * invoker is applied.
     */
    @Invoker("<init>")
    private static RenderSetup xray$create(
            RenderPipeline pipeline, OitPipelineSet oitPipelines, Map<String, ?> textures,
            boolean lightmap, boolean overlay, LayeringTransform layering, TextureTransform texture,
            RenderSetup.OutlineProperty outline, String outlineTexture, boolean crumbling,
            boolean sort, boolean forceSolid) {
        throw new AssertionError();
    }

    @Override
    public RenderSetup xray$copy(RenderPipeline pipeline) {
        // The outline property comes before the outline texture name and forceSolidModelPhase goes
        // last, following the constructor's order rather than the field declaration order above.
        return xray$create(pipeline, this.oitPipelineSet, this.textures, this.useLightmap,
                this.useOverlay, this.layeringTransform, this.textureTransform, this.outlineProperty,
                this.outlineTextureName, this.affectsCrumbling, true, this.forceSolidModelPhase);
    }
}
