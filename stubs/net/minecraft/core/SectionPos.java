// Stand-in for Minecraft 26.x: 16x16x16 section coordinates, packed into a long
// (x: 22 bits, z: 22 bits, y: 20 bits).
package net.minecraft.core;

public final class SectionPos {
    private static final long XZ_MASK = (1L << 22) - 1;
    private static final long Y_MASK = (1L << 20) - 1;

    private SectionPos() {
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & XZ_MASK) << 42 | ((long) z & XZ_MASK) << 20 | ((long) y & Y_MASK);
    }

    public static int x(long packed) {
        return (int) (packed >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }
}
