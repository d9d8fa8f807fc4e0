// Stand-in for Minecraft 26.x: sets up the fog of a frame from what the camera is in; the stand-in
// camera is always in the air.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;

public class FogRenderer {
    /** The kind of fog for the camera: the fluid it is in, or the air's. */
    private FogType getFogType(Camera camera) {
        return FogType.ATMOSPHERIC;
    }
}
