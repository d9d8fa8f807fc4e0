// Stand-in for Minecraft 26.x: the noise state a chunk generator samples (unused by the flat
// generator).
package net.minecraft.world.level.levelgen;

public final class RandomState {
    /**
     * Holds no noise, unlike Minecraft's, which is built by RandomState.create from noise settings
     * and a seed.
     */
    public RandomState() {
    }
}
