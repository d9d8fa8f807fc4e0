// Stand-in for Minecraft 26.x: the full-screen effects drawn over the view (fire, water, a block
// the camera is in); the stand-in draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

public class ScreenEffectRenderer {
    /** The water overlay, while the camera is under water. */
    private static void submitWater(PoseStack poseStack, SubmitNodeCollector collector) {
    }
}
