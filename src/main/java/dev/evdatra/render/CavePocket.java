/*
 * Keeps a shared set of packed block positions. tick() rebuilds it from a breadth-first search,
 * and render code reads it through contains(). flood() builds the set, using dark() and
 * traversable() to classify each cell. markChanged() and collect() turn the difference between the
 * old and new sets into dirty render sections, or else a full rebuild is requested.
 */
package dev.evdatra.render;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The cave-find pocket: a flood fill from the player's eyes through dark, passable blocks, up to 32 blocks out
 * on each axis and bounded by a maximum node count. A cell is dark when it is open for cave finding and its sky
 * light is at most 7.
 * <p>
 * Rebuild discipline: after moving to a new eye cell the pocket is recomputed after 3 ticks, otherwise every
 * 5 ticks. When the pocket changes within the same level, only the sections around changed cells are marked
 * dirty; a level switch or too many affected sections falls back to a full rebuild.
 */
public final class CavePocket {
    private static final int RADIUS = 32;
    private static final int MAX_NODES = 32768;
    private static final int REFRESH_TICKS = 5;
    private static final int MIN_INTERVAL_TICKS = 3;
    private static final int MAX_DIRTY_SECTIONS = 512;

    /**
     * Replaced wholesale and never modified after being assigned, so a reader on another thread
     * always sees one complete set.
     */
    private static volatile LongOpenHashSet pocket = new LongOpenHashSet();
    /**
     * Serves as "no eye yet", so the first tick after a reset counts as a new eye cell.
     */
    private static long lastEye = Long.MIN_VALUE;
    private static ClientLevel lastLevel;
    /**
     * Ticks since the last recompute, counted whether or not a recompute then happens.
     */
    private static int ticks;

    private CavePocket() {
    }

    public static boolean contains(BlockPos pos) {
        return pocket.contains(pos.asLong());
    }

    public static void tick(Minecraft client, boolean forceRebuild) {
        ClientLevel level = client.level;
        if (level == null || client.player == null || !XRayState.caveFind()) {
            // Only allocates when there is something to drop, so idle ticks with cave find off
            // create no garbage.
            if (!pocket.isEmpty()) {
                pocket = new LongOpenHashSet();
            }
            lastEye = Long.MIN_VALUE;
            lastLevel = null;
            return;
        }
        BlockPos eye = BlockPos.containing(client.player.getEyePosition());
        boolean newEye = eye.asLong() != lastEye || level != lastLevel;
        ticks++;
        // The wait counts from the last recompute. With the same eye, the recompute comes on the
        // fifth tick. After a move it comes as soon as ticks reaches 3, so a move four ticks after
        // a recompute triggers one at once. A level change never waits.
        if (!forceRebuild && level == lastLevel && ticks < (newEye ? MIN_INTERVAL_TICKS : REFRESH_TICKS)) {
            return;
        }
        ticks = 0;
        // Read before lastLevel is overwritten below; afterwards the comparison would always be
        // true.
        boolean sameLevel = level == lastLevel;
        lastEye = eye.asLong();
        lastLevel = level;

        LongOpenHashSet next = flood(level, eye);
        LongOpenHashSet previous = pocket;
        // lastEye and ticks are already updated, so an unchanged result still resets the wait.
        if (next.equals(previous)) {
            return;
        }
        pocket = next;
        // Incremental path: mark only the sections around changed cells. A level switch, or too many affected
        // sections, requests a full rebuild instead.
        if (!forceRebuild && sameLevel && !markChanged(client, level, previous, next)) {
            XRayRenderController.requestRebuild();
        } else if (!sameLevel) {
            XRayRenderController.requestRebuild();
        }
    }

    private static LongOpenHashSet flood(ClientLevel level, BlockPos eye) {
        LongOpenHashSet out = new LongOpenHashSet();
        // The flood starts at the eye cell, or one block below it; the start must be both dark and traversable.
        BlockPos start = eye;
        // If neither the eye cell nor the one below qualifies, the pocket is empty.
        if (!dark(level, start) || !traversable(level, start)) {
            start = eye.below();
            if (!dark(level, start) || !traversable(level, start)) {
                return out;
            }
        }
        // seen also holds rejected and out-of-range cells, so each position is tested only once.
        LongOpenHashSet seen = new LongOpenHashSet();
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        seen.add(start.asLong());
        out.add(start.asLong());
        queue.enqueue(start.asLong());

        var cursor = new BlockPos.MutableBlockPos();
        // The cap counts seen cells, rejected ones included, and is only checked per dequeue. seen
        // can therefore pass MAX_NODES by up to five before the loop stops.
        while (!queue.isEmpty() && seen.size() < MAX_NODES) {
            long current = queue.dequeueLong();
            for (Direction dir : Direction.values()) {
                long neighborId = BlockPos.offset(current, dir);
                if (!seen.add(neighborId)) {
                    continue;
                }
                cursor.set(neighborId);
                // Keeps the search inside a cube of 65 blocks per side centered on the eye, since
                // each offset may be at most 32.
                if (Math.abs(cursor.getX() - eye.getX()) > RADIUS
                        || Math.abs(cursor.getY() - eye.getY()) > RADIUS
                        || Math.abs(cursor.getZ() - eye.getZ()) > RADIUS
                        || level.isOutsideBuildHeight(cursor)) {
                    continue;
                }
                if (!dark(level, cursor)) {
                    continue;
                }
                // Dark cells join the pocket; only traversable ones keep the flood going.
                out.add(neighborId);
                // A dark cell that blocks movement still belongs to the pocket, but the search
                // does not expand past it.
                if (traversable(level, cursor)) {
                    queue.enqueue(neighborId);
                }
            }
        }
        return out;
    }

    private static boolean dark(ClientLevel level, BlockPos pos) {
        return XRayState.openForCave(level, pos, level.getBlockState(pos))
                && level.getBrightness(LightLayer.SKY, pos) <= XRayState.CAVE_SKY_LIGHT;
    }

    private static boolean traversable(ClientLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Passable means air, any block holding fluid, or a block with an empty collision shape.
        return state.isAir() || !state.getFluidState().isEmpty() || state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Marks the sections around cells that entered or left the pocket as dirty. Returns false when too many
     * sections are affected, in which case nothing is marked.
     */
    private static boolean markChanged(Minecraft client, ClientLevel level, LongOpenHashSet previous,
            LongOpenHashSet next) {
        var sections = new LongOpenHashSet();
        // Runs in both directions: cells that left the pocket, then cells that entered it. Both
        // calls fill the same set, so the limit covers their sum, and the second call is skipped
        // if the first fails.
        if (!collect(level, previous, next, sections) || !collect(level, next, previous, sections)) {
            return false;
        }
        LongIterator iterator = sections.iterator();
        while (iterator.hasNext()) {
            long section = iterator.nextLong();
            int x = SectionPos.x(section);
            int y = SectionPos.y(section);
            int z = SectionPos.z(section);
            // Reached only after both collect calls succeed, so a failed collection never leaves
            // some sections marked.
            client.levelExtractor.setSectionDirty(x, y, z);
        }
        return true;
    }

    /** Adds the sections of non-air neighbors of cells in changed but not in unchanged; false when the limit is exceeded. */
    private static boolean collect(ClientLevel level, LongOpenHashSet changed,
            LongOpenHashSet unchanged, LongOpenHashSet sections) {
        var cursor = new BlockPos.MutableBlockPos();
        LongIterator changedCells = changed.iterator();
        while (changedCells.hasNext()) {
            long cell = changedCells.nextLong();
            if (unchanged.contains(cell)) {
                // A cell present in both sets did not change and marks nothing.
                continue;
            }
            for (Direction dir : Direction.values()) {
                cursor.set(BlockPos.offset(cell, dir));
                // Only the sections of the six non-air neighbors are added; the changed cell's own
                // section counts only through them.
                if (!level.getBlockState(cursor).isAir()) {
                    // blockToSectionCoord floors each coordinate by 16, so block x = -1 gives
                    // section -1 and x = 17 gives section 1.
                    sections.add(SectionPos.asLong(
                            SectionPos.blockToSectionCoord(cursor.getX()),
                            SectionPos.blockToSectionCoord(cursor.getY()),
                            SectionPos.blockToSectionCoord(cursor.getZ())));
                }
            }
            // Checked after each cell, so the set can hold a few sections past the limit before
            // this returns false.
            if (sections.size() > MAX_DIRTY_SECTIONS) {
                return false;
            }
        }
        return true;
    }
}
