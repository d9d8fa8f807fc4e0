// Stand-in for Minecraft 26.x: the world view a block or fluid is meshed from (blocks, light, tints).
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockAndLightGetter;

public interface BlockAndTintGetter extends BlockAndLightGetter {
}
