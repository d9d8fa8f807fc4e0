// Stand-in for Minecraft 26.x: read access to block states and light levels.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndLightGetter extends BlockGetter {
    /** Light level 0..15 of the layer at the position. */
    int getBrightness(LightLayer layer, BlockPos pos);
}
