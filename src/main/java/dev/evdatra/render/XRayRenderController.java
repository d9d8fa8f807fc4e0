/*
 * Decides, after x-ray settings change, how much of the world's chunk meshes must be rebuilt, and
 * carries that out on client ticks. apply and the periodic tag check in tick publish a new
 * snapshot, and schedule compares it with the old one: no mesh-relevant change does nothing, a
 * change confined to the visible block set records the added and removed blocks, and anything else
 * sets the full-rebuild flag. tick then tries a targeted rebuild of the sections holding those
 * blocks and falls back to a full rebuild through allChanged when that fails. The counters only
 * record rebuild activity for callers to read.
 */
package dev.evdatra.render;

import dev.evdatra.config.BlockSelection;
import dev.evdatra.config.XRayConfigManager;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class XRayRenderController {
    /**
     * Set by requestRebuild and schedule, consumed and cleared by tick.
     */
    private static boolean rebuildPending;
    /**
     * Blocks that entered or left the visible set since the last tick; cleared on every tick that
     * sees them.
     */
    private static final Set<Block> changedBlocks = new HashSet<>();
    /**
     * A targeted rebuild is only used while the dirty sections are at most half of the non-empty
     * loaded sections.
     */
    private static final double TARGETED_MAX_SHARE = 0.5;

    private static int targetedRebuilds;

    /**
     * Counts ticks up to BlockSelection.TAG_CHECK_TICKS, then restarts at zero.
     */
    private static int tagCheckTicks;

    private static int rebuilds;

    private static long lastRebuildMillis;

    public static void requestRebuild() {
        rebuildPending = true;
    }

    public static int rebuilds() {
        return rebuilds;
    }

    public static long lastRebuildMillis() {
        return lastRebuildMillis;
    }

    public static int targetedRebuilds() {
        return targetedRebuilds;
    }

    public static void apply() {
        // The snapshot taken before publishing is what schedule diffs against.
        XRayState.Snapshot before = XRayState.get();
        XRayState.publish(XRayConfigManager.get());
        XRayConfigManager.save();

        schedule(before, XRayState.get());
    }

    private static void schedule(final XRayState.Snapshot before, final XRayState.Snapshot after) {
        // Nothing is scheduled when the change cannot alter meshes, for example a toggle while
        // both snapshots are inactive.
        if (XRayState.meshEquals(before, after)) {
            return;
        }

        // Collects the symmetric difference of the two visible sets; for example before {A, B} and
        // after {B, C} adds A and C.
        if (XRayState.onlyPresetChanged(before, after)) {
            for (Block block : before.visible()) {
                if (!after.visible().contains(block)) {
                    changedBlocks.add(block);
                }
            }

            for (Block block : after.visible()) {
                if (!before.visible().contains(block)) {
                    changedBlocks.add(block);
                }
            }
        } else {
            rebuildPending = true;
        }
    }

    public static void tick(final Minecraft client) {
        // Tags are re-resolved only while a world is loaded, once every TAG_CHECK_TICKS ticks.
        if (client.level != null && ++tagCheckTicks >= BlockSelection.TAG_CHECK_TICKS) {
            tagCheckTicks = 0;

            if (XRayState.tagsChanged(XRayConfigManager.get())) {
                XRayState.Snapshot before = XRayState.get();
                XRayState.publish(XRayConfigManager.get());
                schedule(before, XRayState.get());
            }
        }

        // Without a world, mob occlusion is reset and pending block changes are dropped, since
        // there are no sections to mark.
        if (client.level == null) {
            MobOcclusion.reset();
            changedBlocks.clear();
        }

        if (!changedBlocks.isEmpty()) {
            // A pending full rebuild already covers these blocks, so the targeted pass is skipped;
            // if the targeted pass declines, a full rebuild is requested instead. Either way the
            // changed set is cleared.
            if (!rebuildPending && client.level != null && !rebuildSections(client, client.level)) {
                rebuildPending = true;
            }

            changedBlocks.clear();
        }

        // CavePocket sees the pending flag before it is cleared below.
        CavePocket.tick(client, rebuildPending);

        if (rebuildPending) {
            // The flag is cleared even without a world, so a request made while no world is loaded
            // is dropped.
            rebuildPending = false;

            if (client.level != null) {
                rebuilds++;
                lastRebuildMillis = System.currentTimeMillis();
            }

            if (client.level != null) {
                client.levelExtractor.allChanged();
            }
        }
    }

    /**
     * Marks only the sections that may hold a changed block, plus their face neighbours, and
     * returns false when there is no player or too many sections would be marked.
     */
    private static boolean rebuildSections(final Minecraft client, final ClientLevel level) {
        if (client.player == null) {
            return false;
        }

        // Scans a square of chunk columns one wider than the render distance; for example a render
        // distance of 8 gives radius 9 and 19 by 19 = 361 columns.
        int radius = client.options.getEffectiveRenderDistance() + 1;
        int centerX = SectionPos.blockToSectionCoord(client.player.getBlockX());
        int centerZ = SectionPos.blockToSectionCoord(client.player.getBlockZ());

        LongOpenHashSet sections = new LongOpenHashSet();
        int loaded = 0;

        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                // Columns that are not loaded are skipped and add nothing to loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) {
                    continue;
                }

                LevelChunkSection[] chunkSections = chunk.getSections();
                for (int i = 0; i < chunkSections.length; i++) {
                    LevelChunkSection section = chunkSections[i];
                    // All-air sections are skipped and also left out of loaded, the count the
                    // share limit is measured against.
                    if (section.hasOnlyAir()) {
                        continue;
                    }

                    loaded++;
                    if (section.maybeHas(state -> changedBlocks.contains(state.getBlock()))) {
                        int y = chunk.getSectionYFromSectionIndex(i);
                        // The nine offsets with |dx|+|dy|+|dz| at most 1 give the section itself
                        // and its six face neighbours, because a face in the neighbouring section
                        // may be culled against the changed block.
                        for (int dx = -1; dx <= 1; dx++) {
                            for (int dy = -1; dy <= 1; dy++) {
                                for (int dz = -1; dz <= 1; dz++) {
                                    if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) <= 1) {
                                        sections.add(SectionPos.asLong(x + dx, y + dy, z + dz));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // For example with 100 loaded sections, 51 marked positions exceed 100 * 0.5 and force a
        // full rebuild; neighbour positions outside the scanned area still count toward the size.
        if (sections.size() > loaded * TARGETED_MAX_SHARE) {
            return false;
        }

        // Counted only when the targeted path is actually taken.
        targetedRebuilds++;
        LongIterator sectionIterator = sections.iterator();
        while (sectionIterator.hasNext()) {
            long section = sectionIterator.nextLong();
            client.levelExtractor.setSectionDirty(SectionPos.x(section), SectionPos.y(section), SectionPos.z(section));
        }

        return true;
    }
}
