// Stand-in for Minecraft 26.x (renderpearl): a colour target's blend function.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    TRANSLUCENT
}
