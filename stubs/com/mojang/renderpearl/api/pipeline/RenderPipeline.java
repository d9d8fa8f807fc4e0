// Stand-in for Minecraft 26.x (renderpearl): an immutable description of a render pipeline,
// built from snippets through a builder.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.ShaderDefines;
import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final List<Identifier> shaders;
    private final ShaderDefines shaderDefines;
    private final List<String> bindGroupLayouts;
    private final List<ColorTargetState> colorTargetStates;
    private final DepthStencilState depthStencilState;
    private final PolygonMode polygonMode;
    private final boolean cull;
    private final List<VertexFormat> vertexFormatBindings;
    private final String primitiveTopology;
    private final int pushConstantSize;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.shaders = b.shaders;
        this.shaderDefines = b.shaderDefines;
        this.bindGroupLayouts = b.bindGroupLayouts;
        this.colorTargetStates = b.colorTargetStates;
        this.depthStencilState = b.depthStencilState;
        this.polygonMode = b.polygonMode;
        this.cull = b.cull;
        this.vertexFormatBindings = b.vertexFormatBindings;
        this.primitiveTopology = b.primitiveTopology;
        this.pushConstantSize = b.pushConstantSize;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.apply(snippet);
        }
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public List<Identifier> getShaders() {
        return shaders;
    }

    public ShaderDefines getShaderDefines() {
        return shaderDefines;
    }

    public List<String> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    /** May hold null entries for unused target slots. */
    public Collection<ColorTargetState> getColorTargetStates() {
        return colorTargetStates;
    }

    /** Null when the pipeline has no depth-stencil state. */
    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public boolean isCull() {
        return cull;
    }

    public Collection<VertexFormat> getVertexFormatBindings() {
        return vertexFormatBindings;
    }

    public String getPrimitiveTopology() {
        return primitiveTopology;
    }

    public int pushConstantSize() {
        return pushConstantSize;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /**
     * A partial pipeline description. Present values override those of earlier snippets; the first
     * {@code colorTargetCount} entries of {@code colorTargets} are used.
     */
    public record Snippet(
            List<Identifier> shaders,
            Optional<ShaderDefines> shaderDefines,
            Optional<List<String>> bindGroupLayouts,
            ColorTargetState[] colorTargets,
            int colorTargetCount,
            Optional<DepthStencilState> depthStencilState,
            Optional<PolygonMode> polygonMode,
            Optional<Boolean> cull,
            VertexFormat[] vertexFormats,
            Optional<String> primitiveTopology,
            int pushConstantSize) {
    }

    public static final class Builder {
        private Identifier location;
        private List<Identifier> shaders = List.of();
        private ShaderDefines shaderDefines = new ShaderDefines(java.util.Map.of(), java.util.Set.of());
        private List<String> bindGroupLayouts = List.of();
        private List<ColorTargetState> colorTargetStates = List.of();
        private DepthStencilState depthStencilState;
        private PolygonMode polygonMode = PolygonMode.FILL;
        private boolean cull = true;
        private List<VertexFormat> vertexFormatBindings = List.of();
        private String primitiveTopology = "triangles";
        private int pushConstantSize;

        private Builder() {
        }

        private void apply(Snippet s) {
            if (s.shaders() != null) shaders = List.copyOf(s.shaders());
            s.shaderDefines().ifPresent(d -> shaderDefines = d);
            s.bindGroupLayouts().ifPresent(l -> bindGroupLayouts = List.copyOf(l));
            if (s.colorTargets() != null && s.colorTargetCount() > 0) {
                // Arrays.asList keeps null slots, which List.copyOf would reject.
                colorTargetStates = Collections.unmodifiableList(new ArrayList<>(
                        Arrays.asList(Arrays.copyOf(s.colorTargets(), s.colorTargetCount()))));
            }
            s.depthStencilState().ifPresent(d -> depthStencilState = d);
            s.polygonMode().ifPresent(m -> polygonMode = m);
            s.cull().ifPresent(c -> cull = c);
            if (s.vertexFormats() != null && s.vertexFormats().length > 0) {
                vertexFormatBindings = List.of(s.vertexFormats());
            }
            s.primitiveTopology().ifPresent(t -> primitiveTopology = t);
            if (s.pushConstantSize() != 0) pushConstantSize = s.pushConstantSize();
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("Render pipeline has no location");
            }
            return new RenderPipeline(this);
        }
    }
}
