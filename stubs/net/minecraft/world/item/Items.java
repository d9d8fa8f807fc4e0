// Stand-in for Minecraft 26.x: the registered items: one per block that has an item, plus a few
// plain items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);

    static {
        // Every other registered block gets an item here, while Minecraft registers its block
        // items one by one, so some of its blocks have none.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Air, cave air and the fluid blocks have no item.
            if (!block.defaultBlockState().isAir() && block.defaultBlockState().getFluidState().isEmpty()) {
                registerBlock(block);
            }
        }
    }

    public static final Item STONE = Item.BY_BLOCK.get(Blocks.STONE);
    public static final Item DIAMOND_ORE = Item.BY_BLOCK.get(Blocks.DIAMOND_ORE);
    public static final Item CHEST = Item.BY_BLOCK.get(Blocks.CHEST);
    public static final Item COAL = register("coal");
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item STICK = register("stick");
    public static final Item ROTTEN_FLESH = register("rotten_flesh");
    public static final Item ENDER_PEARL = register("ender_pearl");

    private Items() {
    }

    /** Loads this class, which registers the items. */
    public static void bootstrap() {
    }

    private static Item registerBlock(Block block) {
        Item item = new BlockItem(block);
        BuiltInRegistries.ITEM.register(BuiltInRegistries.BLOCK.getKey(block), item);
        Item.BY_BLOCK.put(block, item);
        return item;
    }

    private static Item register(String path) {
        Item item = new Item();
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item);
        return item;
    }
}
