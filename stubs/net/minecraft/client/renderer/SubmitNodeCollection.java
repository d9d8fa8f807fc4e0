// Stand-in for Minecraft 26.x: the frame's collected submissions; the stand-in draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollection implements SubmitNodeCollector {
    /** One model: its render type, packed light, overlay, tint colour (ARGB) and outline colour. */
    public void submitModel(PoseStack poseStack, RenderType renderType, int lightCoords, int overlayCoords,
                            int tintedColor, int outlineColor) {
    }
}
