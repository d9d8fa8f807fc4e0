// Stand-in for Minecraft 26.x: a block kind. Each block has a single state (no properties).
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Properties properties() {
        return properties;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.BLOCK.getKey(this).toLanguageKey("block");
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    /** The block's item, or air when it has none. */
    public Item asItem() {
        Items.bootstrap();
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    /** How a block behaves: air, shape, light occlusion and fluid. */
    public static final class Properties {
        boolean air;
        boolean occludes = true;
        /**
         * Shapes are stored on the properties in this stub, while Minecraft blocks supply them per
         * state by overriding getShape and getCollisionShape.
         */
        VoxelShape collision = Shapes.block();
        Fluid fluid = Fluids.EMPTY;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            air = true;
            return noCollision();
        }

        public Properties noCollision() {
            collision = Shapes.empty();
            occludes = false;
            return this;
        }

        public Properties noOcclusion() {
            occludes = false;
            return this;
        }

        public Properties shape(VoxelShape shape) {
            collision = shape;
            occludes = false;
            return this;
        }

        /**
         * Minecraft's fluid blocks are LiquidBlock instances built around a flowing fluid, not
         * plain blocks that carry a fluid property.
         */
        public Properties liquid(Fluid fluid) {
            this.fluid = fluid;
            return noCollision();
        }

        public boolean isAir() {
            return air;
        }

        public boolean occludes() {
            return occludes;
        }

        public VoxelShape collisionShape() {
            return collision;
        }

        public Fluid fluid() {
            return fluid;
        }
    }
}
