// Stand-in for Minecraft 26.x: the per-frame render state extracted from one block entity.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    public BlockState blockState;
}
