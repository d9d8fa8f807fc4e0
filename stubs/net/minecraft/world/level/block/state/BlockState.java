// Stand-in for Minecraft 26.x: a block state (here one per block).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.builtInRegistryHolder().is(tag);
    }

    public FluidState getFluidState() {
        return block.properties().fluid().defaultFluidState();
    }

    public boolean canOcclude() {
        return block.properties().occludes();
    }

    /**
     * Ignores level and pos and returns the block's one shape, unlike Minecraft, where a collision
     * shape may depend on them.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.properties().collisionShape();
    }

    /**
     * Compares only the bounds with the full cube, unlike Minecraft, which tests the whole shape.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos).bounds() != null
                && getCollisionShape(level, pos).bounds().equals(Shapes.block().bounds());
    }

    @Override
    public String toString() {
        return "BlockState" + block;
    }
}
