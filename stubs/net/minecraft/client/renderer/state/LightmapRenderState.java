// Stand-in for Minecraft 26.x: the lightmap inputs extracted for one frame.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class LightmapRenderState {
    public boolean needsUpdate;
    public Vector3fc ambientColor = new Vector3f();
    public float darknessEffectScale;
    public float bossOverlayWorldDarkening;
    /** Null until the block light tint is known. */
    public Vector3fc blockLightTint;
}
