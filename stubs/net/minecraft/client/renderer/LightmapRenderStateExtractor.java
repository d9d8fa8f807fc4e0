// Stand-in for Minecraft 26.x: fills the lightmap render state each frame, when something changed.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Only the first call fills the state here, while the game refreshes it as the lighting changes.
 */
public class LightmapRenderStateExtractor {
    public static final Vector3fc WHITE = new Vector3f(1.0F, 1.0F, 1.0F);
    private static final Vector3fc BLOCK_LIGHT_TINT = new Vector3f(1.0F, 0.9F, 0.8F);

    private boolean needsUpdate = true;

    public void extract(LightmapRenderState state, float partialTick) {
        state.needsUpdate = needsUpdate;
        if (!needsUpdate) return;
        needsUpdate = false;
        state.ambientColor = new Vector3f(0.1F, 0.1F, 0.1F);
        state.blockLightTint = BLOCK_LIGHT_TINT;
        state.darknessEffectScale = 0.0F;
        state.bossOverlayWorldDarkening = 0.0F;
    }
}
