/*
 * Exposes the block state of the block entity being drawn on the calling thread. It combines that
 * state with the X-ray toggle and the selection to decide whether the drawing is faint or
 * highlighted.
 */
package dev.evdatra.render;

import net.minecraft.world.level.block.state.BlockState;

// Holds the block state of the block entity currently being rendered on this thread, so block-model
// rendering hooks can tell block entity rendering apart from terrain.

public final class BlockEntityContext {
    /**
     * A value left set after a block entity draw keeps faint() and selected() answering for that
     * block on this thread.
     */
    public static final ThreadLocal<BlockState> CURRENT = new ThreadLocal<>();

    /** True while rendering a block entity whose state is not selected and X-ray is enabled. */
    public static boolean faint() {
        BlockState state = CURRENT.get();
        return state != null && XRayState.enabled() && !XRayState.selected(state);
    }

    /** True while rendering a block entity whose state is selected. */
    public static boolean selected() {
        BlockState state = CURRENT.get();
        return state != null && XRayState.selected(state);
    }
}
