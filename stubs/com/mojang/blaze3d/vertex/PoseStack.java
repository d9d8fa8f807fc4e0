// Stand-in for Minecraft 26.x (blaze3d): the stack of model transforms (the mod only passes it on).
package com.mojang.blaze3d.vertex;

/**
 * Empty here; Minecraft's PoseStack keeps a stack of poses with push, pop and last.
 */
public class PoseStack {
}
