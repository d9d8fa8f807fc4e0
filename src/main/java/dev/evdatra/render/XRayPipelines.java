/*
 * Builds and caches altered copies of render pipelines and render types so that x-ray terrain and
 * faint models can be drawn translucent or as wireframe. Each public entry point looks up the copy
 * for a given source in an identity map and creates it once through copy. copy rebuilds the
 * pipeline from a snippet: depth writes are off unless the copy is for OIT and the source writes
 * depth, any alpha cutout is lowered, blending is optionally made translucent, and polygons are
 * optionally wireframe. Pipelines without depth-stencil state come back unchanged.
 */
package dev.evdatra.render;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PolygonMode;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import dev.evdatra.compat.IrisCompat;
import dev.evdatra.compat.Mc;
import dev.evdatra.mixin.RenderTypeAccessor;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.ShaderDefines;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class XRayPipelines {
    /**
     * Keyed by object identity, not equality; one map per copy variant, so the same source can
     * have a translucent, a wireframe and an OIT wireframe copy side by side, each built once and
     * then reused.
     */
    private static final Map<RenderPipeline, RenderPipeline> COPIES = new IdentityHashMap<>();
    private static final Map<RenderPipeline, RenderPipeline> WIREFRAME_COPIES = new IdentityHashMap<>();
    private static final Map<RenderPipeline, RenderPipeline> OIT_WIREFRAME_COPIES = new IdentityHashMap<>();

    /**
     * Faint render types per source render type, built by faintModel.
     */
    private static final Map<RenderType, RenderType> MODEL_COPIES = new IdentityHashMap<>();

    public static RenderType faintModel(final RenderType source) {
        // The model flag makes every colour target blend translucently.
        return MODEL_COPIES.computeIfAbsent(source, type -> {
            var pipeline = copy(type.pipeline(), true, false, false);
            // copy hands back the source itself when it has no depth-stencil state, so only
            // genuinely new pipelines are passed to IrisCompat.
            if (pipeline != type.pipeline()) {
                IrisCompat.assignFaintModel(pipeline);
            }
            // Every faint type gets this same name; its setup is the source's setup copied with
            // the new pipeline swapped in.
            return RenderType.create("evdatra_faint_model",
                    ((RenderSetupCopy) ((RenderTypeAccessor) type).xray$setup()).xray$copy(pipeline));
        });
    }

    public static RenderPipeline translucent(final RenderPipeline original) {
        // With x-ray inactive the caller keeps the original; otherwise the current wireframe flag
        // picks the cache, so toggling wireframe switches between stored copies without building
        // again.
        if (!XRayState.enabled()) {
            return original;
        }

        if (XRayState.wireframe()) {
            return WIREFRAME_COPIES.computeIfAbsent(original, source -> copy(source, false, true, false));
        }

        return COPIES.computeIfAbsent(original, source -> copy(source, false, false, false));
    }

    public static RenderPipeline oitTerrain(final RenderPipeline original) {
        // Only wireframe mode changes OIT terrain; the oit flag keeps the source's depth writes
        // and cutout.
        if (!XRayState.wireframe()) {
            return original;
        }
        return OIT_WIREFRAME_COPIES.computeIfAbsent(original, source -> copy(source, false, true, true));
    }

    // With oit set, the copy keeps the source's depth writes and alpha cutout
    private static RenderPipeline copy(
            final RenderPipeline source,
            final boolean model,
            final boolean wireframe,
            final boolean oit) {
        var state = source.getDepthStencilState();
        if (state == null) {
            return source;
        }

        var polygon = wireframe ? PolygonMode.WIREFRAME : source.getPolygonMode();

        // Copied into an array so the model branch can replace entries without touching the
        // source's list.
        var targets = source.getColorTargetStates().toArray(ColorTargetState[]::new);
        var original = source.getShaderDefines();
        var userDefines = new HashMap<>(original.values());

        // Only an ALPHA_CUTOUT define already present is rewritten; none is added when the source
        // lacks one.
        if (!oit && userDefines.containsKey("ALPHA_CUTOUT")) {
            userDefines.put("ALPHA_CUTOUT", "0.001");
        }

        var defines = new ShaderDefines(Map.copyOf(userDefines), original.flags());

        if (model) {
            // Null target slots stay null; only the blend function changes, while format and write
            // mask carry over.
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    targets[i] = new ColorTargetState(
                            Optional.of(BlendFunction.TRANSLUCENT),
                            targets[i].format(),
                            targets[i].writeMask());
                }
            }
        }

        // Depth testing and bias are kept as in the source; depth writing survives only for OIT
        // copies whose source wrote depth, so every other copy never writes depth.
        var swapped = new RenderPipeline.Snippet(
                source.getShaders(), Optional.of(defines), Optional.of(source.getBindGroupLayouts()),
                targets, targets.length,
                Optional.of(new DepthStencilState(
                        state.depthTest(),
                        oit && state.writeDepth(),
                        state.depthBiasScaleFactor(),
                        state.depthBiasConstant())),
                Optional.of(polygon),
                Optional.of(source.isCull()),
                source.getVertexFormatBindings().toArray(VertexFormat[]::new),
                Optional.of(source.getPrimitiveTopology()),
                source.pushConstantSize());

        // Sources whose namespace contains "sodium" get their own namespace. For example,
        // "foo:bar" becomes "evdatra:foo/bar", or "evdatra:foo/bar_wireframe" for a
        // wireframe copy.
        String namespace = source.getLocation().getNamespace().contains("sodium") ? "evdatra_sodium" : "evdatra";
        // The location also gets a "_wireframe" suffix when wireframe is set, which keeps those
        // copies apart from the plain ones.
        return RenderPipeline.builder(swapped)
                .withLocation(Mc.id(namespace,
                        source.getLocation().getNamespace() + "/" + source.getLocation().getPath() + (wireframe ? "_wireframe" : "")))
                .build();
    }
}
