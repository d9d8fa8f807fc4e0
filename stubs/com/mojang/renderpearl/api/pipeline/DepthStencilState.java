// Stand-in for Minecraft 26.x (renderpearl): a pipeline's depth test, depth writes and depth bias.
package com.mojang.renderpearl.api.pipeline;

/** {@code depthTest} is the compare function by name, e.g. "less_equal". */
public record DepthStencilState(String depthTest, boolean writeDepth, float depthBiasScaleFactor, float depthBiasConstant) {
}
