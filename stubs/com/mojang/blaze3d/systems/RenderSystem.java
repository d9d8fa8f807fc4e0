// Stand-in for Minecraft 26.x (blaze3d): access to the graphics device. There is none until one is
// set with setDevice, so both answers about wireframe support can be tried.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static volatile GpuDevice device;

    private RenderSystem() {
    }

    /** The device, or null before one exists. */
    public static GpuDevice tryGetDevice() {
        return device;
    }

    /** Installs (or with null removes) the graphics device. */
    public static void setDevice(GpuDevice value) {
        device = value;
    }

    /** Whether the device can draw pipelines with PolygonMode.WIREFRAME; false without a device. */
    public static boolean isWireframeAvailable() {
        GpuDevice current = device;
        return current != null && current.supportsWireframe();
    }
}
