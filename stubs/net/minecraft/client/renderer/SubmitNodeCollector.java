// Stand-in for Minecraft 26.x: where renderers submit what they draw this frame.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
