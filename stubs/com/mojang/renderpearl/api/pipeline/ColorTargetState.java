// Stand-in for Minecraft 26.x (renderpearl): one colour target of a pipeline.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

/** Blend function (empty = no blending), texture format name and channel write mask. */
public record ColorTargetState(Optional<BlendFunction> blendFunction, String format, int writeMask) {
}
