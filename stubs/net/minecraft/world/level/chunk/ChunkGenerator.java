// Stand-in for Minecraft 26.x: the world generator. Here a flat world: bedrock at the bottom,
// deepslate below y 0, stone up to y 59, dirt, and grass at y 63, with ore veins in every chunk.
// The chunk at the origin also holds a sealed cave with a chest and a spawner, a water pool open
// to the sky and a lava pocket.
package net.minecraft.world.level.chunk;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Concrete and fills a whole chunk in one call, unlike Minecraft's ChunkGenerator, which is
 * abstract and whose subclasses fill a chunk step by step as its status advances.
 */
public class ChunkGenerator {
    /** Y of the grass layer, the top block of the flat world. */
    public static final int SURFACE_Y = 63;

    // Ore, its deepslate variant, lowest and highest Y, veins per chunk.
    private record Ore(Block stone, Block deepslate, int minY, int maxY, int veins) {
    }

    private static final Ore[] ORES = {
            new Ore(Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE, 30, 58, 3),
            new Ore(Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE, -20, 56, 3),
            new Ore(Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE, 10, 50, 2),
            new Ore(Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE, -40, -10, 1),
            new Ore(Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE, -60, -30, 2),
            new Ore(Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE, -30, 10, 1),
            new Ore(Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE, -60, -50, 1),
            new Ore(Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE, 20, 50, 1),
    };

    /** The base layer at a height. */
    private static BlockState layer(int y, int minY) {
        if (y == minY) {
            return Blocks.BEDROCK.defaultBlockState();
        } else if (y < 0) {
            return Blocks.DEEPSLATE.defaultBlockState();
        } else if (y < 60) {
            return Blocks.STONE.defaultBlockState();
        } else if (y < SURFACE_Y) {
            return Blocks.DIRT.defaultBlockState();
        } else if (y == SURFACE_Y) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    /** Fills a new chunk. */
    public void generate(ChunkAccess chunk) {
        int minY = chunk.getMinY();
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            int baseY = chunk.getSectionYFromSectionIndex(i) << 4;
            BlockState bottom = layer(baseY, minY);
            boolean uniform = true;
            for (int y = 1; y < 16 && uniform; y++) {
                uniform = layer(baseY + y, minY) == bottom;
            }
            if (uniform) {
                sections[i].fill(bottom);
                continue;
            }
            for (int y = 0; y < 16; y++) {
                BlockState state = layer(baseY + y, minY);
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        sections[i].setBlockState(x, y, z, state);
                    }
                }
            }
        }
        int cx = chunk.getPos().x();
        int cz = chunk.getPos().z();
        // Seeded only from the chunk position, so every world gets the same ores, unlike
        // Minecraft, which derives decoration randomness from the world seed.
        Random random = new Random(cx * 341873128712L + cz * 132897987541L + 42L);
        for (Ore ore : ORES) {
            for (int v = 0; v < ore.veins(); v++) {
                if (ore.stone() == Blocks.EMERALD_ORE && random.nextInt(3) != 0) {
                    continue;
                }
                int x = random.nextInt(16);
                int y = ore.minY() + random.nextInt(ore.maxY() - ore.minY() + 1);
                int z = random.nextInt(16);
                int size = 3 + random.nextInt(4);
                for (int n = 0; n < size; n++) {
                    placeOre(chunk, ore, x, y, z);
                    x = Math.max(0, Math.min(15, x + random.nextInt(3) - 1));
                    y += random.nextInt(3) - 1;
                    z = Math.max(0, Math.min(15, z + random.nextInt(3) - 1));
                }
            }
        }
        if (cx == 0 && cz == 0) {
            origin(chunk);
        }
        chunk.recomputeHeights();
    }

    private static void placeOre(ChunkAccess chunk, Ore ore, int localX, int y, int localZ) {
        BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + localX, y, chunk.getPos().getMinBlockZ() + localZ);
        BlockState here = chunk.getBlockState(pos);
        if (here.is(Blocks.STONE) || here.is(Blocks.DEEPSLATE)) {
            chunk.setBlockState(pos, (y < 0 ? ore.deepslate() : ore.stone()).defaultBlockState());
        }
    }

    private static void origin(ChunkAccess chunk) {
        // A sealed cave: x 2..13, y -30..-27, z 2..5, with a chest and a spawner on its floor.
        box(chunk, 2, -30, 2, 13, -27, 5, Blocks.AIR);
        chunk.setBlockState(new BlockPos(4, -30, 3), Blocks.CHEST.defaultBlockState());
        chunk.setBlockState(new BlockPos(10, -30, 3), Blocks.SPAWNER.defaultBlockState());
        chunk.setBlockState(new BlockPos(7, -31, 4), Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState());
        // A water pool open to the sky.
        box(chunk, 8, 61, 8, 10, 63, 10, Blocks.WATER);
        // A lava pocket, sealed.
        box(chunk, 12, -50, 12, 13, -50, 13, Blocks.LAVA);
    }

    private static void box(ChunkAccess chunk, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int y = y0; y <= y1; y++) {
            for (int z = z0; z <= z1; z++) {
                for (int x = x0; x <= x1; x++) {
                    chunk.setBlockState(new BlockPos(x, y, z), block.defaultBlockState());
                }
            }
        }
    }

    /** The surface height the generator produces: one above the top block. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // A fixed value for every column, type, level and noise state, unlike Minecraft, where
        // each generator works it out per column.
        return SURFACE_Y + 1;
    }
}
