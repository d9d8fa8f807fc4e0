// Stand-in for Minecraft 26.x (blaze3d): the graphics device; here only whether it can draw wireframe.
package com.mojang.blaze3d.systems;

public class GpuDevice {
    private final boolean wireframe;

    public GpuDevice(boolean wireframe) {
        this.wireframe = wireframe;
    }

    public boolean supportsWireframe() {
        return wireframe;
    }
}
