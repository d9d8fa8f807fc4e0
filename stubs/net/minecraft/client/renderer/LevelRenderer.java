// Stand-in for Minecraft 26.x: renders the level from the state extracted for the frame; the
// stand-in draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final LevelRenderState levelRenderState = new LevelRenderState();

    /** Queues the translucent sections near the camera for re-sorting after it moved. */
    public void scheduleTranslucentSectionResort(Vec3 cameraPos) {
    }

    /**
     * Opens the frame's render-thread gizmo collection; the frame loop keeps it open while it
     * renders, so gizmos emitted until it is closed are drawn with the frame.
     */
    public Gizmos.TemporaryCollection collectPerFrameRenderThreadGizmos() {
        return new Gizmos.TemporaryCollection();
    }
}
