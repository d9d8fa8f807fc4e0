package dev.evdatra.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;

/**
 * Wraps a block quad consumer and adjusts alpha, brightness and light depending on whether the
 * quad is drawn lit (selected, or facing cave space) or faint.
 */
public final class XRayVertexConsumer implements VertexConsumer {

    private final boolean selected;
    private final float opacity;
    private final VertexConsumer caveBuffer;
    private final VertexConsumer faintBuffer;
    private final BlockAndTintGetter level;
    private final BlockPos pos;
    /**
     * Not final, because route swaps the target per quad in cave mode.
     */
    private VertexConsumer delegate;
    /**
     * Reset by route for each cave quad. The vertex methods read it while that quad is emitted.
     */
    private boolean lit;

    /**
     * Plain terrain consumer: no cave routing, so lit stays equal to selected for every quad.
     */
    public XRayVertexConsumer(VertexConsumer delegate, boolean selected) {
        this(delegate, selected, null, null, null, null, false);
    }

    /**
     * A consumer for a faint block model part (never selected), scaled by the x-ray opacity rather
     * than the terrain opacity.
     */
    public static XRayVertexConsumer faintModel(VertexConsumer delegate) {
        return new XRayVertexConsumer(delegate, false, null, null, null, null, true);
    }

    private XRayVertexConsumer(VertexConsumer delegate, boolean selected, VertexConsumer caveBuffer,
                               VertexConsumer faintBuffer, BlockAndTintGetter level, BlockPos pos,
                               boolean model) {
        // Opacity is read once here, so a snapshot published later does not affect this consumer.
        this.delegate = delegate;
        this.selected = selected;
        // A selected quad is lit; cave routing may change this per quad (see `route`).
        this.lit = selected;
        // Terrain uses the terrain opacity (wireframe-aware); faint models use the plain x-ray opacity.
        this.opacity = model ? XRayState.get().opacity() : XRayState.terrainOpacity();
        this.caveBuffer = caveBuffer;
        this.faintBuffer = faintBuffer;
        this.level = level;
        this.pos = pos;
    }

    /**
     * A consumer that routes each quad by its face into the cave buffer or the faint one. {@code
     * level}/{@code pos} locate the block for {@link XRayState#caveFace}; with a {@code null} level
     * every quad goes faint. Not selected.
     */
    public static XRayVertexConsumer cave(VertexConsumer caveBuffer, VertexConsumer faintBuffer,
                                          BlockAndTintGetter level, BlockPos pos) {
        // Starts on the faint buffer. Route picks a buffer again for every quad.
        return new XRayVertexConsumer(faintBuffer, false, caveBuffer, faintBuffer, level, pos, false);
    }

    /** Force a lit quad solid, otherwise scale its alpha by the opacity. */
    private int alpha(int original) {
        // Example: alpha 200 at opacity 0.25 becomes 50. A lit quad ignores the input and writes
        // 255.
        return lit ? 255 : Math.round(original * opacity);
    }

    /** Floor a lit quad's brightness so it never reads dark. */
    private float[] brightness(float[] original) {
        if (!lit) return original;
        // Selected quads get the higher floor; cave-lit quads get 0.5.
        float floor = selected ? 0.8F : 0.5F;
        // Copied so the caller's array is left unchanged.
        float[] adjusted = original.clone();
        for (int i = 0; i < adjusted.length; i++) {
            adjusted[i] = Math.max(floor, adjusted[i]);
        }
        return adjusted;
    }

    /**
     * Cave mode: a quad whose face borders cave space is lit and goes to the cave buffer, any other
     * to the faint buffer. Without a level nothing changes. Returns whether a buffer is live.
     */
    private boolean route(BakedQuad quad) {
        if (level == null) {
            // Non-cave consumers keep their delegate and the lit value set at construction.
            return true;
        }
        Direction face = quad.m_111306_();
        lit = XRayState.caveFace(level, pos, face);
        delegate = lit ? caveBuffer : faintBuffer;
        // A null buffer on the chosen side makes the caller drop the quad.
        return delegate != null;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) { delegate.m_5483_(x, y, z); return this; }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        delegate.m_6122_(r, g, b, alpha(a));
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) { delegate.m_7421_(u, v); return this; }

    @Override
    public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }

    @Override
    public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(lit ? 240 : u, lit ? 240 : v); return this; }

    @Override
    public VertexConsumer m_5601_(float nx, float ny, float nz) { delegate.m_5601_(nx, ny, nz); return this; }

    @Override
    public void m_5752_() { delegate.m_5752_(); }

    /** Fixed color: its alpha is adjusted the same way as per-vertex colors. */
    @Override
    public void m_7404_(int r, int g, int b, int a) {
        delegate.m_7404_(r, g, b, alpha(a));
    }

    @Override
    public void m_141991_() { delegate.m_141991_(); }

    /**
     * Routes the quad, then emits it through the default implementation with floored brightness
     * when lit; skipped when no buffer is live.
     */
    @Override
    public void m_85995_(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float red, float green, float blue, int[] lights, int overlay, boolean readExistingColor) {
        // Routing must come first, since the default implementation writes through delegate and
        // reads lit, and route sets both.
        if (!route(quad)) {
            return;
        }
        {
            VertexConsumer.super.m_85995_(pose, quad, brightness(brightness), red, green, blue, lights, overlay, readExistingColor);
        }
    }

}
