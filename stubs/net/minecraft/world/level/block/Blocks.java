// Stand-in for Minecraft 26.x: the registered blocks and the block tags they belong to.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = register("air", Block.Properties.of().air());
    public static final Block STONE = solid("stone");
    public static final Block GRANITE = solid("granite");
    public static final Block DIORITE = solid("diorite");
    public static final Block ANDESITE = solid("andesite");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block DIRT = solid("dirt");
    public static final Block COBBLESTONE = solid("cobblestone");
    public static final Block OAK_PLANKS = solid("oak_planks");
    public static final Block BEDROCK = solid("bedrock");
    public static final Block WATER = register("water", Block.Properties.of().liquid(Fluids.WATER));
    public static final Block LAVA = register("lava", Block.Properties.of().liquid(Fluids.LAVA));
    /**
     * Sand and gravel are plain blocks here and never fall, unlike Minecraft's falling-block
     * classes.
     */
    public static final Block SAND = solid("sand");
    public static final Block GRAVEL = solid("gravel");
    public static final Block GOLD_ORE = solid("gold_ore");
    public static final Block DEEPSLATE_GOLD_ORE = solid("deepslate_gold_ore");
    public static final Block IRON_ORE = solid("iron_ore");
    public static final Block DEEPSLATE_IRON_ORE = solid("deepslate_iron_ore");
    public static final Block COAL_ORE = solid("coal_ore");
    public static final Block DEEPSLATE_COAL_ORE = solid("deepslate_coal_ore");
    public static final Block NETHER_GOLD_ORE = solid("nether_gold_ore");
    public static final Block OAK_LOG = solid("oak_log");
    public static final Block SPRUCE_LOG = solid("spruce_log");
    public static final Block BIRCH_LOG = solid("birch_log");
    public static final Block GLASS = register("glass", Block.Properties.of().noOcclusion());
    public static final Block LAPIS_ORE = solid("lapis_ore");
    public static final Block DEEPSLATE_LAPIS_ORE = solid("deepslate_lapis_ore");
    public static final Block SANDSTONE = solid("sandstone");
    public static final Block TORCH = register("torch", Block.Properties.of().noCollision());
    public static final Block SPAWNER = register("spawner", Block.Properties.of().noOcclusion());
    public static final Block CHEST = chest("chest");
    public static final Block DIAMOND_ORE = solid("diamond_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = solid("deepslate_diamond_ore");
    public static final Block REDSTONE_ORE = solid("redstone_ore");
    public static final Block DEEPSLATE_REDSTONE_ORE = solid("deepslate_redstone_ore");
    public static final Block NETHERRACK = solid("netherrack");
    public static final Block EMERALD_ORE = solid("emerald_ore");
    public static final Block ENDER_CHEST = chest("ender_chest");
    public static final Block TRAPPED_CHEST = chest("trapped_chest");
    public static final Block NETHER_QUARTZ_ORE = solid("nether_quartz_ore");
    public static final Block BARREL = solid("barrel");
    public static final Block ANCIENT_DEBRIS = solid("ancient_debris");
    public static final Block DEEPSLATE = solid("deepslate");
    public static final Block DEEPSLATE_EMERALD_ORE = solid("deepslate_emerald_ore");
    public static final Block CAVE_AIR = register("cave_air", Block.Properties.of().air());
    public static final Block TUFF = solid("tuff");
    public static final Block COPPER_ORE = solid("copper_ore");
    public static final Block DEEPSLATE_COPPER_ORE = solid("deepslate_copper_ore");
    public static final Block TRIAL_SPAWNER = register("trial_spawner", Block.Properties.of().noOcclusion());
    public static final Block VAULT = register("vault", Block.Properties.of().noOcclusion());

    static {
        // Tags are bound in code here, while Minecraft fills block tags from data-pack tag files
        // when the server loads its data.
        bind(BlockTags.COAL_ORES, COAL_ORE, DEEPSLATE_COAL_ORE);
        bind(BlockTags.IRON_ORES, IRON_ORE, DEEPSLATE_IRON_ORE);
        bind(BlockTags.COPPER_ORES, COPPER_ORE, DEEPSLATE_COPPER_ORE);
        bind(BlockTags.GOLD_ORES, GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE);
        bind(BlockTags.REDSTONE_ORES, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE);
        bind(BlockTags.LAPIS_ORES, LAPIS_ORE, DEEPSLATE_LAPIS_ORE);
        bind(BlockTags.DIAMOND_ORES, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE);
        bind(BlockTags.EMERALD_ORES, EMERALD_ORE, DEEPSLATE_EMERALD_ORE);
        // Minecraft's logs tag covers every wood type, including stripped logs and wood blocks.
        bind(BlockTags.LOGS, OAK_LOG, SPRUCE_LOG, BIRCH_LOG);
        bind(BlockTags.PLANKS, OAK_PLANKS);
        // Minecraft's dirt tag also holds podzol, coarse dirt, mycelium, mud and more, and none of
        // these are registered here.
        bind(BlockTags.DIRT, DIRT, GRASS_BLOCK);
        bind(BlockTags.BASE_STONE_OVERWORLD, STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE);
        // Conventional ("c:") tags, as the Fabric API ships them.
        bind(common("ores/coal"), COAL_ORE, DEEPSLATE_COAL_ORE);
        bind(common("ores/iron"), IRON_ORE, DEEPSLATE_IRON_ORE);
        bind(common("ores/copper"), COPPER_ORE, DEEPSLATE_COPPER_ORE);
        bind(common("ores/gold"), GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE);
        bind(common("ores/redstone"), REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE);
        bind(common("ores/lapis"), LAPIS_ORE, DEEPSLATE_LAPIS_ORE);
        bind(common("ores/diamond"), DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE);
        bind(common("ores/emerald"), EMERALD_ORE, DEEPSLATE_EMERALD_ORE);
        bind(common("ores/quartz"), NETHER_QUARTZ_ORE);
        bind(common("ores/netherite_scrap"), ANCIENT_DEBRIS);
        bind(common("ores"), COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE,
                DEEPSLATE_COPPER_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE, REDSTONE_ORE,
                DEEPSLATE_REDSTONE_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE,
                EMERALD_ORE, DEEPSLATE_EMERALD_ORE, NETHER_QUARTZ_ORE, ANCIENT_DEBRIS);
        bind(common("chests"), CHEST, TRAPPED_CHEST, ENDER_CHEST);
        bind(common("barrels"), BARREL);
        bind(common("stones"), STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE);
    }

    private Blocks() {
    }

    /** Loads this class, which registers the blocks and binds their tags. */
    public static void bootstrap() {
    }

    /**
     * Solid blocks get only the default properties here, with no hardness, blast resistance, sound
     * or tool requirement, all of which Minecraft sets.
     */
    private static Block solid(String path) {
        return register(path, Block.Properties.of());
    }

    /**
     * Chests here have only the shape, with no block entity or inventory as Minecraft's ChestBlock
     * has.
     */
    private static Block chest(String path) {
        return register(path, Block.Properties.of().shape(Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0)));
    }

    private static Block register(String path, Block.Properties properties) {
        Block block = new Block(properties);
        BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block);
        return block;
    }

    private static TagKey<Block> common(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", path));
    }

    private static void bind(TagKey<Block> tag, Block... members) {
        BuiltInRegistries.BLOCK.bindTag(tag, members);
    }
}
