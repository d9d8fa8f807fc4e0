// Stand-in for Minecraft 26.x (blaze3d): a texture sampler (a type only here).
package com.mojang.blaze3d.textures;

public class GpuSampler {
}
