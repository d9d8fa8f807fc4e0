// Stand-in for Minecraft 26.x: a 16x16x16 cube of block states with a palette of the states it
// holds (with counts), so "has only air" and "may contain" are answered without a block scan.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private final Map<BlockState, int[]> palette = new IdentityHashMap<>();
    private int nonAir;

    public LevelChunkSection() {
        fill(Blocks.AIR.defaultBlockState());
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    /** Sets a state (section-local coordinates) and returns the previous one. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState previous = states[i];
        if (previous == state) {
            return previous;
        }
        states[i] = state;
        int[] count = palette.get(previous);
        // Drops a state once its count reaches zero, so maybeHas is exact here, unlike Minecraft,
        // whose palette keeps states that are gone, so its maybeHas can be true for them.
        if (--count[0] == 0) {
            palette.remove(previous);
        }
        palette.computeIfAbsent(state, s -> new int[1])[0]++;
        nonAir += (state.isAir() ? 0 : 1) - (previous.isAir() ? 0 : 1);
        return previous;
    }

    /** Sets every block of the section to one state. */
    void fill(BlockState state) {
        Arrays.fill(states, state);
        palette.clear();
        palette.put(state, new int[]{states.length});
        nonAir = state.isAir() ? 0 : states.length;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    /** Whether any state present in the section matches. */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (BlockState state : palette.keySet()) {
            if (predicate.test(state)) {
                return true;
            }
        }
        return false;
    }
}
