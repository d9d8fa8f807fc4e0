// Stand-in for Minecraft 26.x: how a render type offsets its geometry to sit over other layers.
package net.minecraft.client.renderer.rendertype;

public class LayeringTransform {
    public static final LayeringTransform NO_LAYERING = new LayeringTransform();
}
