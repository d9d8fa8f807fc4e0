// Stand-in for Minecraft 26.x: the game's built-in registries. Each is filled on first lookup by
// loading the class that registers its entries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Holds only five of the game's built-in registries (block, fluid, item, entity type and structure
 * type); the game's class declares many more.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK =
            new Registry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"), Blocks::bootstrap);
    public static final Registry<Fluid> FLUID =
            new Registry<>(Registries.FLUID, Identifier.withDefaultNamespace("empty"), Fluids::bootstrap);
    public static final Registry<Item> ITEM =
            new Registry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"), Items::bootstrap);
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new Registry<>(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("pig"), EntityType::bootstrap);
    public static final Registry<StructureType<?>> STRUCTURE_TYPE =
            new Registry<>(Registries.STRUCTURE_TYPE, null, StructureType::bootstrap);

    private BuiltInRegistries() {
    }
}
