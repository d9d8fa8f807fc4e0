// Stand-in for Minecraft 26.x: a named render type drawing with one render setup.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class RenderType {
    private final String name;
    // The mod reads this field by name ("state") through an accessor mixin.
    private final RenderSetup state;

    protected RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    public static RenderType create(String name, RenderSetup state) {
        return new RenderType(name, state);
    }

    public RenderPipeline pipeline() {
        return state.pipeline;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
