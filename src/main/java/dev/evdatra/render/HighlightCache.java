/*
 * Indexes the positions of selected blocks in the client world by chunk section so that highlights
 * and tracers are drawn from memory each frame. Chunk load and unload events and single block
 * changes keep the loaded-chunk map, the scanned-section set and the per-section position maps in
 * step. Each tick, update rebuilds the scan region around the camera when needed, drains a
 * time-budgeted queue of sections nearest first, and regroups positions into veins. render then
 * walks either the raw positions or the veins through a Sink that emits gizmos. All state is
 * static, and ensureWorld resets it whenever the level changes.
 */
package dev.evdatra.render;

import dev.evdatra.compat.Mc;
import dev.evdatra.config.BlockSelection;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.debug.DebugMode;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongArrays;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Keeps highlighted ore positions in memory so the world can be rendered
 * without scanning chunks or section palettes in the frame.
 */
public final class HighlightCache {
	/**
	 * Never instantiated; every member is static and shared between the tick and render paths.
	 */
	private HighlightCache() {
	}

	/**
	 * Level the index belongs to. ensureWorld wipes all state when a different level (or null) is
	 * passed.
	 */
	private static ClientLevel world;

	/**
	 * All chunks that are currently in memory. Kept up to date by
	 * {@link #loaded} and {@link #unloaded}.
	 */
	private static final Long2ObjectMap<LevelChunk> loaded = new Long2ObjectOpenHashMap<>();

	/** Section keys we have already scanned. */
	private static final LongSet scanned = new LongOpenHashSet();

	/** Section key -> packed block position -> block. */
	private static final Long2ObjectMap<Long2ObjectMap<Block>> positions = new Long2ObjectOpenHashMap<>();

	/** Sections waiting to be scanned. The tick budget caps the work per tick. */
	private static final LongArrayFIFOQueue pending = new LongArrayFIFOQueue();
	/**
	 * Membership set that mirrors pending. A section still in pending but removed from here is
	 * stale, and the drain loop in update skips it. This lets forgetSections and clearIndex cancel
	 * work without searching the queue.
	 */
	private static final LongSet queued = new LongOpenHashSet();
	/**
	 * Extra blocks beyond the highlight range in which sections are still scanned. It also sets
	 * the radius of the reach sphere in drawDebug.
	 */
	private static final double SCAN_MARGIN = 16.0d;

	/** Upper bounds that keep memory and frame work bounded on pathological blockstates. */
	static final int MAX_PER_SECTION = 512;
	/**
	 * Cap on positions across all sections. changed and scan refuse positions past it and set
	 * capped.
	 */
	static final int MAX_TOTAL = 100_000;
	/**
	 * Running sum of the sizes of all maps in positions. changed, removeSection and scan keep it
	 * in step; indexedCount recounts it from scratch.
	 */
	private static int total;
	/**
	 * Set once any limit refuses positions. Only clearIndex resets it.
	 */
	private static boolean capped;

	/** Time budget for scanning per tick. */
	private static final long SCAN_NANOS = 2_000_000L;
	/**
	 * Snapshot of the camera state that the current scan queue was built from. updateRegion
	 * compares a fresh snapshot against these fields to decide whether to rebuild.
	 */
	private static boolean regionValid;
	/**
	 * Section key of the eye, with Y set to 0 when the range is unlimited, so vertical movement
	 * alone triggers no rebuild in that case.
	 */
	private static long regionAnchor;
	/**
	 * Eye position at the last rebuild. Distance sorting, the area tests and loaded all measure
	 * from here, not from the live camera.
	 */
	private static Vec3 regionEye = Vec3.ZERO;
	private static boolean regionLimited;
	private static int regionView;
	private static double regionRange;

	/**
	 * Raw selection strings last applied. update compares them with the config every tick.
	 */
	private static Set<String> configured = Set.of();
	/**
	 * Blocks resolved from configured. scan, changed and the invariant checker test membership
	 * against this set.
	 */
	private static Set<Block> blocks = Set.of();
	/**
	 * Display block -> vein kind. A deepslate ore maps to its plain variant when
	 * both share a color, so a vein crossing the layer boundary stays one vein.
	 * Everything else is its own kind and relies on adjacency alone.
	 */
	private static Map<Block, Block> veinKinds = Map.of();
	/**
	 * Raw color map last applied, kept to detect config edits.
	 */
	private static Map<String, Integer> configuredColors = Map.of();
	/**
	 * Counts ticks up to BlockSelection.TAG_CHECK_TICKS between re-resolutions of tagged entries.
	 */
	private static int tagCheckTicks;
	/**
	 * Resolved block colors, each with the alpha byte forced to 0xFF by resolveColors.
	 */
	private static Map<Block, Integer> blockColors = Map.of();
	/**
	 * True once update has found highlighting enabled. loaded only queues new sections while this
	 * is set and the region is valid.
	 */
	private static boolean active;
	/** Geometry actually drawn last frame, for the HUD stats. */
	private static int lastDrawnBoxes;
	/**
	 * Tracers emitted by the last visit or visitVeins call; shouldRender zeroes it when nothing is
	 * drawn.
	 */
	private static int lastDrawnTracers;
	/**
	 * Sections scanned in the most recent tick, for stats.
	 */
	private static int lastTickSections;
	/**
	 * Wall time of the last scan loop in nanoseconds. maxTickNanos keeps the largest value seen
	 * until the world changes.
	 */
	private static long lastTickNanos;
	private static long maxTickNanos;
	/**
	 * Number of vein rebuilds since the world was set, together with the duration of the latest
	 * one.
	 */
	private static int veinRebuilds;
	private static long lastVeinNanos;

	/** Touching positions of the same vein kind, including diagonals, count as one vein. */
	public record Vein(
			Block block,
			int count,
			AABB bounds,
			Vec3 tracerTarget) {
	}

	/** Where highlight wireframes go; the frame path uses the gizmo collector. */
	interface Sink {
		/**
		 * Draws one wireframe box in ARGB color.
		 */
		void box(AABB box, int color);

		/**
		 * Draws a line to target; the start point is chosen by the sink implementation.
		 */
		void tracer(Vec3 target, int color);

		void line(Vec3 from, Vec3 to, int color);
	}

	/**
	 * Immutable list that update replaces as a whole, so render never sees a half-built result.
	 */
	private static List<Vein> veins = List.of();
	/**
	 * Set whenever positions change or grouping settings change; cleared by a rebuild.
	 */
	private static boolean veinsDirty;
	/** Ticks since the last vein rebuild. */
	private static int ticksSinceVeins;
	/**
	 * Rebuild interval in ticks while sections are still queued. Once the queue is empty, update
	 * uses the shorter minimum below.
	 */
	private static final int VEIN_REBUILD_TICKS = 10;
	private static final int VEIN_MIN_REBUILD_TICKS = 4;
	/**
	 * Makes the next eligible tick rebuild veins at once, regardless of interval; set on
	 * selection, color and enable changes.
	 */
	private static boolean veinsForced;

	/** Poll interval for the debug checker and the bounds overlay. */
	private static final int DEBUG_TICKS = 10;
	/**
	 * Counts ticks up to DEBUG_TICKS between invariant checks and debug box rebuilds.
	 */
	private static int debugTicks;

	/** Drawn when bounds are on: section zones, chunk columns, scan queue. */
	private record DebugBox(AABB box, int color) {
	}

	/**
	 * Written by tick and read by drawDebug. It is always replaced by a new immutable list rather
	 * than edited in place.
	 */
	private static volatile List<DebugBox> debugBoxes = List.of();

	/** How far tracers start from the camera, so they don't bleed through the crosshair. */
	private static final float TRACER_START_DISTANCE = 16.0f;

	/**
	 * Thin wrappers over ChunkPos, SectionPos and level accessors, so all coordinate math goes
	 * through one place.
	 */
	private static int chunkX(final ChunkPos pos) {
		return pos.x();
	}

	private static int chunkZ(final ChunkPos pos) {
		return pos.z();
	}

	private static long pack(final ChunkPos pos) {
		return pos.pack();
	}

	/**
	 * Packed chunk key, the same form used as the key of loaded.
	 */
	private static long chunkKey(final int x, final int z) {
		return pack(new ChunkPos(x, z));
	}

	/**
	 * Arithmetic shift floors toward negative infinity, so block X of -1 lands in section -1, not
	 * 0.
	 */
	private static long sectionKey(final BlockPos pos) {
		return SectionPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
	}

	private static int minY(final ClientLevel level) {
		return level.getMinY();
	}

	private static int maxY(final ClientLevel level) {
		return level.getMaxY();
	}

	/**
	 * Section Y range of the current world. Callers must have set world first.
	 */
	private static int minSection() {
		return minY(world) >> 4;
	}

	private static int maxSection() {
		return maxY(world) >> 4;
	}

	/**
	 * Same level: nothing to do. Otherwise every index, vein, stat and debug box is dropped.
	 * clearIndex also marks the region invalid, so the next update rebuilds the queue from
	 * scratch.
	 */
	private static void ensureWorld(final ClientLevel level) {
		if (world == level)
			return;
		world = level;
		loaded.clear();
		clearIndex();
		active = false;
		veins = List.of();
		veinsDirty = true;
		maxTickNanos = 0;
		veinRebuilds = 0;
		lastVeinNanos = 0;
		debugBoxes = List.of();
	}

	/**
	 * Drops scan results and the queue but keeps loaded, so a later updateRegion can queue every
	 * loaded chunk again.
	 */
	private static void clearIndex() {
		scanned.clear();
		positions.clear();
		total = 0;
		capped = false;
		pending.clear();
		queued.clear();
		regionValid = false;
	}

	/**
	 * Looks up the chunk at FULL status without forcing a load; if it is not there, nothing is
	 * recorded. forgetSections runs first so a reloaded chunk is rescanned rather than trusted.
	 * New sections are queued only while active with a valid region.
	 */
	public static void loaded(final ClientLevel level, final ChunkPos pos) {
		ensureWorld(level);
		final var chunk = level.getChunkSource().getChunk(chunkX(pos), chunkZ(pos), ChunkStatus.FULL, false);
		if (chunk == null)
			return;
		final long key = pack(pos);
		loaded.put(key, chunk);
		forgetSections(chunkX(pos), chunkZ(pos));
		if (active && regionValid) {
			final LongArrayList missing = new LongArrayList();
			addMissingSections(chunkX(pos), chunkZ(pos), missing);
			final long[] sections = nearestFirst(missing);
			final ChunkPos camera = new ChunkPos(Mth.floor(regionEye.x) >> 4, Mth.floor(regionEye.z) >> 4);
			// Chunks within 4 chunks of the region eye jump the queue. For example, dx=3 and dz=2
			// gives 13, which goes first; dx=4 and dz=1 gives 17, which goes last.
			if (distanceSquared(key, camera) <= 16) {
				// enqueueFirst pushes onto the head, so walking from farthest to nearest leaves
				// the nearest section at the front.
				for (int i = sections.length - 1; i >= 0; i--) {
					enqueueFirst(sections[i]);
				}
			} else {
				for (final long section : sections) {
					enqueueLast(section);
				}
			}
		}
	}

	/**
	 * Events for other levels are ignored. Unlike loaded, this does not switch worlds.
	 */
	public static void unloaded(final ClientLevel level, final LevelChunk chunk) {
		if (world != level)
			return;
		loaded.remove(pack(chunk.getPos()));
		forgetSections(chunkX(chunk.getPos()), chunkZ(chunk.getPos()));
	}

	/**
	 * Clears every section of the column from minSection to maxSection. Removing the queued mark
	 * is enough to cancel any pending entry, because the drain loop skips sections missing from
	 * queued.
	 */
	private static void forgetSections(final int chunkX, final int chunkZ) {
		for (int y = minSection(), top = maxSection(); y <= top; y++) {
			final long section = SectionPos.asLong(chunkX, y, chunkZ);
			scanned.remove(section);
			queued.remove(section);
			if (removeSection(section)) {
				veinsDirty = true;
			}
		}
	}

	/**
	 * Keeps the index exact for single block updates. Unscanned sections are ignored because a
	 * later scan reads the current contents anyway. A selected block is added or replaced, subject
	 * to both caps; any other block removes the position if present.
	 */
	public static void changed(final ClientLevel level, final BlockPos pos) {
		if (world != level)
			return;
		final long section = sectionKey(pos);
		if (!scanned.contains(section))
			return;
		final long packed = pos.asLong();
		final Block now = level.getBlockState(pos).getBlock();
		if (blocks.contains(now)) {
			var sectionPositions = positions.get(section);
			final boolean alreadyIndexed = sectionPositions != null && sectionPositions.containsKey(packed);
			if (!alreadyIndexed) {
				final int sectionCount = sectionPositions == null ? 0 : sectionPositions.size();
				// At a cap, the new position is simply left out and capped is set; existing
				// entries stay.
				if (sectionCount >= MAX_PER_SECTION || total >= MAX_TOTAL) {
					capped = true;
					return;
				}
				total++;
			}
			if (sectionPositions == null)
				positions.put(section, sectionPositions = new Long2ObjectOpenHashMap<>());
			// Replacing one selected block with another changes the vein kind, so veins are marked
			// dirty when the stored block differs.
			final Block previous = sectionPositions.put(packed, now);
			if (previous != now)
				veinsDirty = true;
			return;
		}
		var sectionPositions = positions.get(section);
		final Block previous = sectionPositions == null ? null : sectionPositions.remove(packed);
		if (previous != null)
			total--;
		// Empty maps are removed, so positions.size() counts sections with hits (reported in
		// stats) and shouldRender's isEmpty test means no positions at all.
		if (sectionPositions != null && sectionPositions.isEmpty())
			positions.remove(section);
		if (previous != null)
			veinsDirty = true;
	}

	/** True when the indexed position should be drawn as a highlight. */
	public static boolean isIndexed(final BlockPos pos) {
		// True only for a position stored in its own section's map.
		final var sectionPositions = positions.get(sectionKey(pos));
		return sectionPositions != null && sectionPositions.containsKey(pos.asLong());
	}

	/** True if the section's contents have been read. */
	public static boolean isScanned(final BlockPos pos) {
		// True once the section has been scanned, even if it held no selected blocks.
		return scanned.contains(sectionKey(pos));
	}

	/**
	 * Returns whether the section had any positions, after subtracting their count from total.
	 */
	private static boolean removeSection(final long section) {
		final var sectionPositions = positions.remove(section);
		if (sectionPositions == null)
			return false;
		total -= sectionPositions.size();
		return true;
	}

	public static boolean capped() {
		return capped;
	}

	/**
	 * Recounts from the per-section maps rather than trusting total; the cost grows with the
	 * number of sections with hits.
	 */
	public static int indexedCount() {
		int count = 0;
		for (final var section : positions.values()) {
			count += section.size();
		}
		return count;
	}

	public static List<Vein> veins() {
		return veins;
	}

	public static int lastDrawnBoxes() {
		return lastDrawnBoxes;
	}

	public static int lastDrawnTracers() {
		return lastDrawnTracers;
	}

	/** The block's configured color, else the default highlight color; always opaque. */
	public static int color(final Block block) {
		// blockColors entries already carry full alpha; the fallback gets it here.
		final Integer own = blockColors.get(block);
		return own != null ? own : XRayConfigManager.get().highlightColor | 0xFF000000;
	}

	private static boolean groupVeins() {
		return XRayConfigManager.get().groupVeins;
	}

	/**
	 * Runs update every tick. The debug check and debug box rebuild run only every DEBUG_TICKS
	 * ticks while debug mode is on; otherwise the debug boxes are cleared each tick.
	 */
	public static void tick(final Minecraft client) {
		update(client);
		if (!DebugMode.enabled() || client.level == null) {
			debugBoxes = List.of();
			return;
		}
		if (++debugTicks < DEBUG_TICKS)
			return;
		debugTicks = 0;
		checkInvariants(client);
		debugBoxes = DebugMode.bounds() ? buildDebugBoxes(client) : List.of();
	}

	/**
	 * Order matters: the world is checked first, then config and colors are synced, then the
	 * enable check, the region rebuild, the time-budgeted scan and the vein rebuild. A selection
	 * change clears the index, so the region rebuild later in the same tick queues every loaded
	 * chunk again.
	 */
	private static void update(final Minecraft client) {
		if (client.level == null) {
			ensureWorld(null);
			return;
		}
		ensureWorld(client.level);
		final var requested = XRayConfigManager.get().highlightBlocks;
		// Set equality, so reordering the same entries counts as no change.
		boolean changed = !configured.equals(requested);
		final var requestedColors = XRayConfigManager.get().highlightBlockColors;
		boolean recolor = false;
		/*
		 * Tag contents can change without a config change, so tagged selections and
		 * colors are re-resolved every 20 ticks and compared with the current sets.
		 */
		if (++tagCheckTicks >= BlockSelection.TAG_CHECK_TICKS) {
			// Tagged selections are re-resolved on a timer because tag membership can change while
			// the config stays the same.
			tagCheckTicks = 0;
			changed |= BlockSelection.hasTags(requested) && !BlockSelection.resolve(requested, null).equals(blocks);
			recolor = BlockSelection.hasTags(requestedColors.keySet()) && !resolveColors(requestedColors).equals(blockColors);
		}
		// Colors are refreshed on any selection or color change. When the selection also changed,
		// this runs before veinKinds below, so pairing sees the new colors.
		if (changed || recolor || !configuredColors.equals(requestedColors)) {
			configuredColors = Map.copyOf(requestedColors);
			blockColors = resolveColors(requestedColors);
			// The geometry cache survives a pure recolor; only grouping must catch up.
			if (!changed) {
				// Deepslate pairing depends on colors, so a pure recolor still recomputes vein
				// kinds and forces a regroup, while the scanned positions stay.
				veinKinds = veinKinds(blocks);
				veinsDirty = true;
				veinsForced = true;
			}
		}
		if (changed) {
			// A new selection invalidates every stored position, so the whole index is cleared and
			// rebuilt by scanning.
			configured = Set.copyOf(requested);
			blocks = Set.copyOf(BlockSelection.resolve(configured, null));
			veinKinds = veinKinds(blocks);
			clearIndex();
			veinsDirty = true;
			veinsForced = true;
		}
		// An empty resolved selection counts as disabled, which clears the index instead of
		// scanning for nothing.
		final boolean enabled = XRayConfigManager.get().highlightEnabled && !blocks.isEmpty();
		if (!enabled) {
			active = false;
			clearIndex();
			veins = List.of();
			veinsDirty = true;
			veinsForced = true;
			return;
		}
		// Forced on the first active tick, so enabling highlights always builds a fresh queue.
		updateRegion(client, !active);
		active = true;
		final long start = System.nanoTime();
		int scannedNow = 0;
		// The budget is checked after each section, so at least one section is scanned per tick
		// even if it alone exceeds 2 ms. Sections whose chunk has since unloaded are dropped
		// without being marked scanned.
		while (!pending.isEmpty()) {
			final long section = pending.dequeueLong();
			if (!queued.remove(section))
				continue;
			final LevelChunk chunk = loaded.get(chunkKey(SectionPos.x(section), SectionPos.z(section)));
			if (chunk != null) {
				scan(section, chunk);
				scannedNow++;
			}
			if (System.nanoTime() - start >= SCAN_NANOS)
				break;
		}
		lastTickSections = scannedNow;
		lastTickNanos = System.nanoTime() - start;
		maxTickNanos = Math.max(maxTickNanos, lastTickNanos);
		// With grouping off, veins are emptied and a forced rebuild is primed, so turning grouping
		// on regroups on its next tick.
		if (!groupVeins()) {
			veins = List.of();
			veinsDirty = true;
			veinsForced = true;
			return;
		}
		// Saturates at VEIN_REBUILD_TICKS, so the counter cannot grow without bound while veins
		// stay clean.
		if (ticksSinceVeins < VEIN_REBUILD_TICKS) {
			ticksSinceVeins++;
		}
		// While scanning is still in progress, positions change often, so rebuilds wait 10 ticks;
		// once the queue is empty, 4 ticks is enough. A dirty, unforced state with a non-empty
		// queue therefore rebuilds on the tenth tick after the last rebuild.
		final int interval = pending.isEmpty() ? VEIN_MIN_REBUILD_TICKS : VEIN_REBUILD_TICKS;
		if (veinsDirty && (veinsForced || ticksSinceVeins >= interval)) {
			final long veinStart = System.nanoTime();
			veins = buildVeins();
			lastVeinNanos = System.nanoTime() - veinStart;
			veinRebuilds++;
			veinsDirty = false;
			veinsForced = false;
			ticksSinceVeins = 0;
		}
	}

	/**
	 * Two passes so explicit entries always win: the first pass stores named blocks, the second
	 * lets tags fill only blocks still absent. Names that Mc.block cannot resolve are skipped. The
	 * result is immutable with full alpha on every color.
	 */
	private static Map<Block, Integer> resolveColors(final Map<String, Integer> colors) {
		final var resolved = new HashMap<Block, Integer>();
		/*
		 * Explicit blocks beat every tag; among tags, the first one that claims a
		 * block in iteration order wins.
		 */
		for (final var entry : colors.entrySet()) {
			if (BlockSelection.isTag(entry.getKey()))
				continue;
			final var block = Mc.block(entry.getKey());
			if (block != null) {
				resolved.put(block, entry.getValue() | 0xFF000000);
			}
		}
		for (final var entry : colors.entrySet()) {
			if (!BlockSelection.isTag(entry.getKey()))
				continue;
			for (final var block : BlockSelection.members(entry.getKey())) {
				resolved.putIfAbsent(block, entry.getValue() | 0xFF000000);
			}
		}
		return Map.copyOf(resolved);
	}

	/**
	 * For a selected block whose path starts with "deepslate_", it looks up the same namespace
	 * with the prefix removed, for example minecraft:deepslate_iron_ore becomes
	 * minecraft:iron_ore. The block is merged with that variant when both have the same resolved
	 * color, including when neither has one and both fall back to the default. The plain variant
	 * need not be selected. Callers must refresh blockColors first.
	 */
	private static Map<Block, Block> veinKinds(final Set<Block> selected) {
		final var kinds = new HashMap<Block, Block>();
		for (final var block : selected) {
			final var id = BuiltInRegistries.BLOCK.getKey(block);
			final var deep = id.getPath().startsWith("deepslate_")
					? Mc.block(id.getNamespace() + ":" + id.getPath().substring("deepslate_".length()))
					: null;
			final boolean paired = deep != null && Objects.equals(blockColors.get(deep), blockColors.get(block));
			kinds.put(block, paired ? deep : block);
		}
		return Map.copyOf(kinds);
	}

	/**
	 * Blocks without an entry are their own kind.
	 */
	private static Block veinKind(final Block block) {
		return veinKinds.getOrDefault(block, block);
	}

	/**
	 * Groups indexed positions into veins: a flood fill over the 26 neighbours
	 * of each position, joining only positions of the same vein kind.
	 */
	private static List<Vein> buildVeins() {
		// All sections are merged into one map so the flood fill can cross section borders.
		// Positions are marked visited when they are queued, so each one enters the queue at most
		// once and joins exactly one vein. Each fill takes its kind from the seed position and
		// tests 26 neighbours per member.
		final Long2ObjectOpenHashMap<Block> all = new Long2ObjectOpenHashMap<>(indexedCount());
		for (final var section : positions.values()) {
			all.putAll(section);
		}
		final LongOpenHashSet visited = new LongOpenHashSet(all.size());
		final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
		final LongArrayList members = new LongArrayList();
		final List<Vein> result = new ArrayList<>();
		for (final var entry : Long2ObjectMaps.fastIterable(all)) {
			final long first = entry.getLongKey();
			if (!visited.add(first))
				continue;
			final Block kind = veinKind(entry.getValue());
			members.clear();
			queue.enqueue(first);
			while (!queue.isEmpty()) {
				final long packed = queue.dequeueLong();
				members.add(packed);
				for (int dx = -1; dx <= 1; dx++) {
					for (int dy = -1; dy <= 1; dy++) {
						for (int dz = -1; dz <= 1; dz++) {
							if (dx == 0 && dy == 0 && dz == 0)
								continue;
							// Offsets the packed long directly, avoiding a BlockPos allocation per
							// neighbour.
							final long next = BlockPos.offset(packed, dx, dy, dz);
							final Block block = all.get(next);
							if (block != null && veinKind(block) == kind && visited.add(next)) {
								queue.enqueue(next);
							}
						}
					}
				}
			}
			result.add(vein(kind, members));
		}
		return List.copyOf(result);
	}

	/**
	 * members must be non-empty, because the closest search starts from element 0; buildVeins
	 * always adds the seed. The bounds span whole block cubes (max + 1), and the tracer targets
	 * the member nearest the centroid. For members at x = 0, 1, 2 on one row, the centroid is 1
	 * and the target is the centre of block x=1 (1.5). On ties, the earlier member wins because
	 * the comparison is strict.
	 */
	private static Vein vein(final Block kind, final LongArrayList members) {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int minZ = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int maxZ = Integer.MIN_VALUE;
		double sx = 0;
		double sy = 0;
		double sz = 0;
		final int count = members.size();
		for (int i = 0; i < count; i++) {
			final long packed = members.getLong(i);
			final int x = BlockPos.getX(packed);
			final int y = BlockPos.getY(packed);
			final int z = BlockPos.getZ(packed);
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			minZ = Math.min(minZ, z);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);
			maxZ = Math.max(maxZ, z);
			sx += x;
			sy += y;
			sz += z;
		}
		final double cx = sx / count;
		final double cy = sy / count;
		final double cz = sz / count;
		long closest = members.getLong(0);
		double best = Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			final long packed = members.getLong(i);
			final double dx = BlockPos.getX(packed) - cx;
			final double dy = BlockPos.getY(packed) - cy;
			final double dz = BlockPos.getZ(packed) - cz;
			final double d = dx * dx + dy * dy + dz * dz;
			if (d < best) {
				best = d;
				closest = packed;
			}
		}
		// The same 0.0125 inflation as the single-block boxes in visit, so both modes draw at the
		// same size.
		final AABB bounds = new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1).inflate(0.0125d);
		return new Vein(kind, count, bounds, Vec3.atCenterOf(BlockPos.of(closest)));
	}

	/**
	 * Squared distance in chunk units. The values are widened to long before squaring.
	 */
	private static long distanceSquared(final long packed, final ChunkPos center) {
		final long dx = (long) ChunkPos.getX(packed) - chunkX(center);
		final long dz = (long) ChunkPos.getZ(packed) - chunkZ(center);
		return dx * dx + dz * dz;
	}

	/**
	 * The queued set rejects duplicates, so a section is never waiting in pending twice under a
	 * live mark.
	 */
	private static void enqueueFirst(final long section) {
		if (queued.add(section)) {
			pending.enqueueFirst(section);
		}
	}

	private static void enqueueLast(final long section) {
		if (queued.add(section)) {
			pending.enqueue(section);
		}
	}

	/* Eye position of the camera entity, falling back to the player. */
	private static Vec3 cameraEye(final Minecraft client) {
		Entity entity = client.getCameraEntity();
		if (entity == null) {
			entity = client.player;
		}
		return entity == null ? Vec3.ZERO : entity.getEyePosition();
	}

	/**
	 * Skips the rebuild unless forced or the anchor, limit mode, view distance or range changed.
	 * Otherwise it drops scanned sections outside a wider area than the one used for adding (1
	 * extra chunk and 32 blocks, against 0 and 16). This gap keeps sections near the border from
	 * being dropped and rescanned on small moves. It then rebuilds the queue from every loaded
	 * chunk, nearest first.
	 */
	private static void updateRegion(final Minecraft client, final boolean force) {
		final XRayConfig config = XRayConfigManager.get();
		final int renderDistance = client.options.renderDistance().get();
		final boolean limited = config.highlightRangeLimited(renderDistance);
		final int view = Math.max(1, renderDistance);
		final double range = config.getHighlightRangeBlocks(renderDistance);
		final Vec3 eye = cameraEye(client);
		final long anchor = SectionPos.asLong(Mth.floor(eye.x) >> 4, limited ? Mth.floor(eye.y) >> 4 : 0, Mth.floor(eye.z) >> 4);
		if (!force && regionValid && anchor == regionAnchor && limited == regionLimited && view == regionView && range == regionRange)
			return;

		regionValid = true;
		regionAnchor = anchor;
		regionEye = eye;
		regionLimited = limited;
		regionView = view;
		regionRange = range;
		for (final var sections = scanned.iterator(); sections.hasNext();) {
			final long section = sections.nextLong();
			if (inIndexedArea(section, 1, 32.0d))
				continue;
			sections.remove();
			if (removeSection(section)) {
				veinsDirty = true;
			}
		}
		// The old queue was ordered for the old eye position, so it is discarded and rebuilt
		// below.
		pending.clear();
		queued.clear();
		final LongArrayList missing = new LongArrayList();
		for (final var chunks = loaded.keySet().iterator(); chunks.hasNext();) {
			final long chunk = chunks.nextLong();
			addMissingSections(ChunkPos.getX(chunk), ChunkPos.getZ(chunk), missing);
		}
		for (final long section : nearestFirst(missing)) {
			enqueueLast(section);
		}
	}

	/**
	 * First a square test of view plus chunkSlack chunks around the eye's chunk, then, when the
	 * range is limited, a sphere test on the section's nearest point. With range 64 and margin 16,
	 * a section whose nearest point is 80 blocks away passes and one at 81 fails.
	 */
	private static boolean inIndexedArea(final long section, final int chunkSlack, final double margin) {
		final int cx = Mth.floor(regionEye.x) >> 4;
		final int cz = Mth.floor(regionEye.z) >> 4;
		if (Math.abs(SectionPos.x(section) - cx) > regionView + chunkSlack || Math.abs(SectionPos.z(section) - cz) > regionView + chunkSlack)
			return false;
		final double reach = regionRange + margin;
		return !regionLimited || sectionDistanceSquared(section) <= reach * reach;
	}

	/**
	 * Adds unscanned, unqueued sections of one column that lie in the area. When the range is
	 * limited, only layers near the eye are considered. With eye Y 70, range 48 and reach 64,
	 * bottom is floor(6) >> 4 = 0 and top is floor(134) >> 4 = 8.
	 */
	private static void addMissingSections(final int chunkX, final int chunkZ, final LongArrayList out) {
		int bottom = minSection();
		int top = maxSection();
		if (regionLimited) {
			final double reach = regionRange + SCAN_MARGIN;
			bottom = Math.max(bottom, Mth.floor(regionEye.y - reach) >> 4);
			top = Math.min(top, Mth.floor(regionEye.y + reach) >> 4);
		}
		for (int y = bottom; y <= top; y++) {
			final long section = SectionPos.asLong(chunkX, y, chunkZ);
			if (!scanned.contains(section) && !queued.contains(section) && inIndexedArea(section, 0, SCAN_MARGIN)) {
				out.add(section);
			}
		}
	}

	private static double sectionDistanceSquared(final long section) {
		return sectionDistanceSquared(regionEye, section);
	}

	/**
	 * Squared distance from the eye to the nearest point of the section's 16-block cube; zero when
	 * the eye is inside it.
	 */
	private static double sectionDistanceSquared(final Vec3 eye, final long section) {
		final double dx = axisDistance(eye.x, SectionPos.x(section));
		final double dy = axisDistance(eye.y, SectionPos.y(section));
		final double dz = axisDistance(eye.z, SectionPos.z(section));
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * Gap between the eye and the slab [min, min + 16] on one axis. For section 2 (32 to 48): an
	 * eye at 50 gives 2, at 40 gives 0, and at 20 gives 12.
	 */
	private static double axisDistance(final double eye, final int sectionCoord) {
		final double min = sectionCoord * 16.0d;
		return Math.max(0.0d, Math.max(min - eye, eye - (min + 16.0d)));
	}

	/**
	 * Orders sections by distance from the region eye, not the live camera, so queue order matches
	 * the snapshot that selected them.
	 */
	private static long[] nearestFirst(final LongArrayList sections) {
		final long[] sorted = sections.toLongArray();
		LongArrays.quickSort(sorted, (a, b) -> Double.compare(sectionDistanceSquared(a), sectionDistanceSquared(b)));
		return sorted;
	}

	/**
	 * The section is marked scanned first, so even an index outside the chunk's section array is
	 * not queued again. The palette check skips sections that cannot contain a selected block. The
	 * loop stops at MAX_PER_SECTION + 1 hits so an overflow is detectable; an over-limit section
	 * then stores nothing rather than a partial set.
	 */
	private static void scan(final long section, final LevelChunk chunk) {
		scanned.add(section);
		Long2ObjectMap<Block> found = null;
		final var sections = chunk.getSections();
		int index = SectionPos.y(section) - minSection();
		if (index >= 0 && index < sections.length) {
			final var chunkSection = sections[index];
			if (!chunkSection.hasOnlyAir() && chunkSection.maybeHas(state -> blocks.contains(state.getBlock()))) {
				final int baseX = SectionPos.x(section) * 16;
				final int baseY = SectionPos.y(section) * 16;
				final int baseZ = SectionPos.z(section) * 16;
				outer: for (int y = 0; y < 16; y++) {
					for (int z = 0; z < 16; z++) {
						for (int x = 0; x < 16; x++) {
							final Block block = chunkSection.getBlockState(x, y, z).getBlock();
							if (blocks.contains(block)) {
								if (found == null) {
									found = new Long2ObjectOpenHashMap<>();
								}
								found.put(BlockPos.asLong(baseX + x, baseY + y, baseZ + z), block);
								if (found.size() > MAX_PER_SECTION)
									break outer;
							}
						}
					}
				}
			}
		}
		final var previous = positions.get(section);
		// On a rescan, the section's old hits are subtracted before the cap test, so replacing a
		// section's contents does not count them twice.
		final int kept = total - (previous == null ? 0 : previous.size());
		if (found != null && (found.size() > MAX_PER_SECTION || kept + found.size() > MAX_TOTAL)) {
			capped = true;
			found = null;
		}
		// Either stores the new hits or removes stale ones; an empty result leaves no map behind.
		final var prev = found == null ? positions.remove(section) : positions.put(section, found);
		total = kept + (found == null ? 0 : found.size());
		if (found != null || prev != null)
			veinsDirty = true;
	}

	/**
	 * Length of a section's space diagonal, about 27.7 blocks. zone and stats add it, together
	 * with 32, to the range to get the outermost allowed distance.
	 */
	private static final double ANCHOR_SLACK = 16.0d * Math.sqrt(3.0d);

	/**
	 * Zone codes double as indexes into ZONE_COLORS and are ordered so a larger value is worse,
	 * which lets column aggregation use max.
	 */
	private static final int ZONE_RANGE = 0;
	private static final int ZONE_MARGIN = 1;
	private static final int ZONE_OUTSIDE = 2;
	private static final int[] ZONE_COLORS = {0xFF40FF40, 0xFFFFD040, 0xFFFF3030};
	private static final int RANGE_COLOR = 0xFF40E0FF;
	private static final int REACH_COLOR = 0xFF4060FF;
	private static final int QUEUED_COLOR = 0xFFFFFFFF;
	/** MobESP range color, so the borders tell the two features apart. */
	private static final int ESP_RANGE_COLOR = 0xFFFF8020;
	/**
	 * Limits on debug boxes per rebuild: nearest scanned sections in section mode, and queued
	 * sections in either mode.
	 */
	private static final int MAX_DEBUG_SECTIONS = 4096;
	private static final int MAX_DEBUG_QUEUED = 1024;

	/**
	 * farthestAllowed is -1 when the range is unlimited.
	 */
	public record Stats(
			boolean active,
			boolean limited,
			double range,
			int viewChunks,
			int scannedSections,
			int queuedSections,
			int sectionsWithHits,
			int indexedPositions,
			int veins,
			double farthestScanned,
			double farthestAllowed,
			int outsideSections,
			int lastTickSections,
			long lastTickNanos,
			long maxTickNanos,
			int veinRebuilds,
			long lastVeinNanos,
			int drawnBoxes,
			int drawnTracers) {
	}

	/** Numbers for the status display. */
	public static Stats stats(final Minecraft client) {
		// Measures from the live camera rather than the region snapshot, so the numbers can differ
		// from what updateRegion last used. sectionsWithHits relies on empty section maps being
		// removed.
		final XRayConfig config = XRayConfigManager.get();
		final int renderDistance = client.options.renderDistance().get();
		final int view = Math.max(1, renderDistance);
		final boolean limited = config.highlightRangeLimited(renderDistance);
		final double range = config.getHighlightRangeBlocks(renderDistance);
		final Vec3 eye = cameraEye(client);
		double farthest = 0.0d;
		int outside = 0;
		for (final var sections = scanned.iterator(); sections.hasNext();) {
			final long section = sections.nextLong();
			farthest = Math.max(farthest, sectionDistanceSquared(eye, section));
			if (zone(section, eye, view, limited, range) == ZONE_OUTSIDE) {
				outside++;
			}
		}
		return new Stats(
				active,
				limited,
				range,
				view,
				scanned.size(),
				queued.size(),
				positions.size(),
				indexedCount(),
				veins.size(),
				Math.sqrt(farthest),
				limited ? range + 32.0d + ANCHOR_SLACK : -1,
				outside,
				lastTickSections,
				lastTickNanos,
				maxTickNanos,
				veinRebuilds,
				lastVeinNanos,
				lastDrawnBoxes,
				lastDrawnTracers);
	}

	/**
	 * Chebyshev chunk distance from the eye's chunk. More than view + 1 chunks is always outside.
	 * Unlimited: beyond view is the margin. Limited: within range follows the same chunk rule;
	 * otherwise it is the margin up to range + 32 + ANCHOR_SLACK and outside beyond. With range
	 * 64, a section 90 blocks away is in the margin (limit about 123.7) and one at 130 is outside.
	 */
	private static int zone(final long section, final Vec3 eye, final int view, final boolean limited, final double range) {
		final int cx = Mth.floor(eye.x) >> 4;
		final int cz = Mth.floor(eye.z) >> 4;
		final int chunks = Math.max(Math.abs(SectionPos.x(section) - cx), Math.abs(SectionPos.z(section) - cz));
		if (chunks > view + 1)
			return ZONE_OUTSIDE;
		if (!limited)
			return chunks > view ? ZONE_MARGIN : ZONE_RANGE;
		final double distance = Math.sqrt(sectionDistanceSquared(eye, section));
		if (distance <= range)
			return chunks > view ? ZONE_MARGIN : ZONE_RANGE;
		return distance <= range + 32.0d + ANCHOR_SLACK ? ZONE_MARGIN : ZONE_OUTSIDE;
	}

	/**
	 * Section coordinates plus the rounded distance from eye to the section's nearest point, for
	 * violation messages.
	 */
	private static String describe(final long section, final Vec3 eye) {
		return "section " + SectionPos.x(section) + "," + SectionPos.y(section) + "," + SectionPos.z(section)
				+ " at " + Math.round(Math.sqrt(sectionDistanceSquared(eye, section))) + " blocks";
	}

	/**
	 * Checks the scan index against the highlight setting, once per interval.
	 * Every report is a contract violation, not a diagnostic.
	 */
	private static void checkInvariants(final Minecraft client) {
		// When inactive, the index must be empty. Otherwise, the scanned and queued loops each
		// report only their first outside section, and the positions loop stops at the first
		// unscanned section but reports every misplaced or unselected entry. The final check ties
		// veins to the grouping setting.
		final XRayConfig config = XRayConfigManager.get();
		final int renderDistance = client.options.renderDistance().get();
		final int view = Math.max(1, renderDistance);
		final boolean limited = config.highlightRangeLimited(renderDistance);
		final double range = config.getHighlightRangeBlocks(renderDistance);
		final Vec3 eye = cameraEye(client);
		final String setting = " (range " + (limited ? Math.round(range) + " blocks" : "render distance")
				+ ", view " + view + " chunks)";
		if (!active) {
			if (!scanned.isEmpty() || !positions.isEmpty() || !queued.isEmpty()) {
				DebugMode.violation("highlight.index_while_off", scanned.size() + " scanned, " + queued.size()
						+ " queued sections while highlighting is off");
			}
			return;
		}
		for (final var sections = scanned.iterator(); sections.hasNext();) {
			final long section = sections.nextLong();
			if (zone(section, eye, view, limited, range) == ZONE_OUTSIDE) {
				DebugMode.violation("highlight.scan_outside_range", "scanned " + describe(section, eye) + setting);
				break;
			}
		}
		for (final var sections = queued.iterator(); sections.hasNext();) {
			final long section = sections.nextLong();
			if (zone(section, eye, view, limited, range) == ZONE_OUTSIDE) {
				DebugMode.violation("highlight.queue_outside_range", "queued " + describe(section, eye) + setting);
				break;
			}
		}
		for (final var section : Long2ObjectMaps.fastIterable(positions)) {
			final long key = section.getLongKey();
			if (!scanned.contains(key)) {
				DebugMode.violation("highlight.positions_not_scanned",
						"positions kept for unscanned " + describe(key, eye));
				break;
			}
			for (final var position : Long2ObjectMaps.fastIterable(section.getValue())) {
				final BlockPos pos = BlockPos.of(position.getLongKey());
				if (sectionKey(pos) != key) {
					DebugMode.violation("highlight.position_wrong_section",
							pos.toShortString() + " filed under " + describe(key, eye));
				} else if (!blocks.contains(position.getValue())) {
					DebugMode.violation("highlight.unselected_block",
							BuiltInRegistries.BLOCK.getKey(position.getValue()) + " at "
									+ pos.toShortString() + " is indexed but not selected");
				}
			}
		}
		if (!groupVeins() && !veins.isEmpty()) {
			DebugMode.violation("highlight.veins_while_ungrouped", veins.size() + " veins while Group Veins is off");
		}
	}

	/**
	 * With section bounds on, draws the nearest scanned sections, up to a limit.
	 * Otherwise the map collapses to one box per chunk column spanning its scanned
	 * sections, plus every outside section. Queued sections are added last, up to
	 * their own limit.
	 */
	private static List<DebugBox> buildDebugBoxes(final Minecraft client) {
		// Builds the boxes from the live camera. Section mode sorts a copy of the scanned set by
		// distance and keeps the nearest 4096, inset by 0.5. Column mode draws each outside
		// section on its own and one box per chunk column, colored by the worst zone in that
		// column. Queued boxes are inset by 2 and taken in set iteration order, not by distance.
		final XRayConfig config = XRayConfigManager.get();
		final int renderDistance = client.options.renderDistance().get();
		final int view = Math.max(1, renderDistance);
		final boolean limited = config.highlightRangeLimited(renderDistance);
		final double range = config.getHighlightRangeBlocks(renderDistance);
		final Vec3 eye = cameraEye(client);
		final List<DebugBox> result = new ArrayList<>();
		if (DebugMode.sections()) {
			final LongArrayList sorted = new LongArrayList(scanned);
			sorted.sort((a, b) -> Double.compare(sectionDistanceSquared(eye, a), sectionDistanceSquared(eye, b)));
			for (int i = 0, c = Math.min(sorted.size(), MAX_DEBUG_SECTIONS); i < c; i++) {
				final long section = sorted.getLong(i);
				result.add(new DebugBox(sectionBox(section, 0.5d), ZONE_COLORS[zone(section, eye, view, limited, range)]));
			}
		} else {
			/* Chunk key -> min section, max section, worst zone, one entry per column. */
			final Long2ObjectOpenHashMap<int[]> columns = new Long2ObjectOpenHashMap<>();
			// Each column array holds the lowest section Y, the highest section Y and the worst
			// zone seen so far.
			for (final var sections = scanned.iterator(); sections.hasNext();) {
				final long section = sections.nextLong();
				final int y = SectionPos.y(section);
				final int zone = zone(section, eye, view, limited, range);
				/* Outside sections are drawn on their own as well as in their column. */
				if (zone == ZONE_OUTSIDE) {
					// Outside sections would otherwise vanish into a tall column box, so each one
					// also gets its own box.
					result.add(new DebugBox(sectionBox(section, 0.5d), ZONE_COLORS[ZONE_OUTSIDE]));
				}
				final int[] column = columns.computeIfAbsent(
						chunkKey(SectionPos.x(section), SectionPos.z(section)),
						k -> new int[] {y, y, zone});
				column[0] = Math.min(column[0], y);
				column[1] = Math.max(column[1], y);
				// Max picks the worst zone, because ZONE_OUTSIDE > ZONE_MARGIN > ZONE_RANGE.
				column[2] = Math.max(column[2], zone);
			}
			for (final var entry : Long2ObjectMaps.fastIterable(columns)) {
				final double x = ChunkPos.getX(entry.getLongKey()) * 16.0d;
				final double z = ChunkPos.getZ(entry.getLongKey()) * 16.0d;
				final int[] column = entry.getValue();
				// The box spans from the bottom of the lowest section to the top of the highest,
				// shrunk by 0.25 on every side.
				final AABB box = new AABB(x, column[0] * 16.0d, z, x + 16.0d, column[1] * 16.0d + 16.0d, z + 16.0d)
						.inflate(-0.25d);
				result.add(new DebugBox(box, ZONE_COLORS[column[2]]));
			}
		}
		final var sections = queued.iterator();
		for (int queuedBoxes = 0; sections.hasNext() && queuedBoxes < MAX_DEBUG_QUEUED; queuedBoxes++) {
			result.add(new DebugBox(sectionBox(sections.nextLong(), 2.0d), QUEUED_COLOR));
		}
		return List.copyOf(result);
	}

	/**
	 * A negative inflate shrinks each face inward by inset.
	 */
	private static AABB sectionBox(final long section, final double inset) {
		final double x = SectionPos.x(section) * 16.0d;
		final double y = SectionPos.y(section) * 16.0d;
		final double z = SectionPos.z(section) * 16.0d;
		return new AABB(x, y, z, x + 16.0d, y + 16.0d, z + 16.0d).inflate(-inset);
	}

	/** Overlay wireframes for Bounds (section zones, scan queue) and Range (range borders). */
	private static void drawDebug(final Vec3 eye, final Frustum frustum, final Sink sink) {
		// Runs before shouldRender, so the bounds overlay and range borders appear even when there
		// are no highlights to draw. The precomputed debug boxes are frustum-culled; the range
		// spheres and squares are not.
		if (!DebugMode.bounds() || Minecraft.getInstance().level == null)
			return;
		for (final DebugBox box : debugBoxes) {
			if (frustum.isVisible(box.box())) {
				sink.box(box.box(), box.color());
			}
		}
		/*
		 * Range borders: the highlight range and the scan reach beyond it, or the
		 * render-distance square and one chunk more when the range is not limited.
		 */
		final var client = Minecraft.getInstance();
		final int renderDistance = client.options.renderDistance().get();
		final XRayConfig config = XRayConfigManager.get();
		if (config.highlightEnabled) {
			if (config.highlightRangeLimited(renderDistance)) {
				final double range = config.getHighlightRangeBlocks(renderDistance);
				// Five latitude rings mark the highlight range; the scan-reach sphere at range +
				// SCAN_MARGIN gets one.
				sphere(sink, eye, range, 5, RANGE_COLOR);
				sphere(sink, eye, range + SCAN_MARGIN, 1, REACH_COLOR);
			} else {
				final int view = Math.max(1, renderDistance);
				chunkSquare(sink, eye, view, RANGE_COLOR);
				chunkSquare(sink, eye, view + 1, REACH_COLOR);
			}
		}
		/* And MobESP's range, so the spheres tell the two features apart. */
		if (config.mobEspEnabled && config.mobEspRangeBlocks > 0) {
			final var camera = client.getCameraEntity();
			if (camera != null) {
				sphere(sink, camera.getEyePosition(), config.mobEspRangeBlocks, 1, ESP_RANGE_COLOR);
			}
		}
		/* The structure finder's own overlay. */
		StructureFinder.drawDebug(frustum, sink);
	}

	/**
	 * Draws rings latitude circles evenly spaced between the poles, excluding the poles, and rings
	 * + 1 great circles through the poles spread over half a turn. Each circle has 72 segments,
	 * and i runs to segments inclusive to close the loop. With rings = 1, that is the equator plus
	 * meridians at 0 and 90 degrees; with rings = 5, latitudes every 30 degrees from -60 to 60
	 * plus six meridians.
	 */
	private static void sphere(final Sink sink, final Vec3 center, final double radius,
			final int rings, final int color) {
		final int segments = 72;
		for (int ring = 0; ring < rings; ring++) {
			final double latitude = Math.PI * (ring + 1) / (rings + 1) - Math.PI / 2.0d;
			final double y = Math.sin(latitude) * radius;
			final double r = Math.cos(latitude) * radius;
			Vec3 previous = null;
			for (int i = 0; i <= segments; i++) {
				final double angle = i * 2 * Math.PI / segments;
				final Vec3 point = center.add(Math.cos(angle) * r, y, Math.sin(angle) * r);
				if (previous != null) {
					sink.line(previous, point, color);
				}
				previous = point;
			}
		}
		for (int meridian = 0; meridian < rings + 1; meridian++) {
			final double longitude = meridian * Math.PI / (rings + 1);
			final double dx = Math.cos(longitude);
			final double dz = Math.sin(longitude);
			Vec3 previous = null;
			for (int i = 0; i <= segments; i++) {
				final double angle = i * 2 * Math.PI / segments;
				final double a = Math.cos(angle) * radius;
				final Vec3 point = center.add(dx * a, Math.sin(angle) * radius, dz * a);
				if (previous != null) {
					sink.line(previous, point, color);
				}
				previous = point;
			}
		}
	}

	/** The render-distance square at the camera's height: what the Range-off visitor draws. */
	private static void chunkSquare(final Sink sink, final Vec3 eye, final int chunks, final int color) {
		// Covers chunks cx - chunks through cx + chunks inclusive, hence the +1 on the far edge.
		// For cx = 0 and chunks = 2, X runs from -32 to 48. The square is drawn flat at eye
		// height.
		final int cx = Mth.floor(eye.x) >> 4;
		final int cz = Mth.floor(eye.z) >> 4;
		final double minX = (cx - chunks) * 16.0d;
		final double maxX = (cx + chunks + 1) * 16.0d;
		final double minZ = (cz - chunks) * 16.0d;
		final double maxZ = (cz + chunks + 1) * 16.0d;
		final double y = eye.y;
		sink.line(new Vec3(minX, y, minZ), new Vec3(maxX, y, minZ), color);
		sink.line(new Vec3(maxX, y, minZ), new Vec3(maxX, y, maxZ), color);
		sink.line(new Vec3(maxX, y, maxZ), new Vec3(minX, y, maxZ), color);
		sink.line(new Vec3(minX, y, maxZ), new Vec3(minX, y, minZ), color);
	}

	/**
	 * Wraps a sink with the visitor's own Range test: any drawn box whose
	 * nearest point is farther than the range went around the distance check.
	 */
	private static Sink checkedSink(final Sink sink, final Vec3 eye) {
		// Returns the sink unchanged when the range is not limited. Otherwise boxes are measured
		// by their nearest point to the eye, and tracers and lines pass through untested.
		final int renderDistance = Minecraft.getInstance().options.renderDistance().get();
		final XRayConfig config = XRayConfigManager.get();
		if (!config.highlightRangeLimited(renderDistance))
			return sink;
		final double range = config.getHighlightRangeBlocks(renderDistance);
		return new Sink() {
			@Override
			public void box(final AABB box, final int color) {
				final double dx = Math.max(0.0d, Math.max(box.minX - eye.x, eye.x - box.maxX));
				final double dy = Math.max(0.0d, Math.max(box.minY - eye.y, eye.y - box.maxY));
				final double dz = Math.max(0.0d, Math.max(box.minZ - eye.z, eye.z - box.maxZ));
				// The 0.05 slack is larger than the 0.0125 inflation on highlight boxes, so a box
				// touching the range edge is not reported.
				final double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
				/* Small slack for the box's own inflate. */
				if (distance > range + 0.05d) {
					DebugMode.violation("highlight.drawn_outside_range",
							"box at " + BlockPos.containing(box.getCenter()).toShortString()
									+ " drawn " + Math.round(distance) + " blocks away, range " + Math.round(range));
				}
				sink.box(box, color);
			}

			@Override
			public void tracer(final Vec3 target, final int color) {
				sink.tracer(target, color);
			}

			@Override
			public void line(final Vec3 from, final Vec3 to, final int color) {
				sink.line(from, to, color);
			}
		};
	}

	/**
	 * Draws each indexed position, or each vein when grouping is on. Sections are filtered by the
	 * view square, chunk presence, the range sphere and the frustum. With tracers on, sections
	 * outside the frustum are still walked, because tracers to unseen blocks are wanted. Draw
	 * counts go to the HUD fields.
	 */
	private static void visit(final Vec3 eye, final Frustum frustum, final boolean tracers,
			final Sink sink) {
		final Sink out = DebugMode.enabled() ? checkedSink(sink, eye) : sink;
		if (groupVeins()) {
			visitVeins(eye, frustum, tracers, out);
			return;
		}
		final Minecraft client = Minecraft.getInstance();
		final XRayConfig config = XRayConfigManager.get();
		final int renderDistance = client.options.renderDistance().get();
		final int view = Math.max(1, renderDistance);
		final boolean limited = config.highlightRangeLimited(renderDistance);
		final double range = config.getHighlightRangeBlocks(renderDistance);
		final double rangeSquared = range * range;
		final int cx = Mth.floor(eye.x) >> 4;
		final int cz = Mth.floor(eye.z) >> 4;
		int boxes = 0;
		int lines = 0;
		for (final var section : Long2ObjectMaps.fastIterable(positions)) {
			final long key = section.getLongKey();
			final int sx = SectionPos.x(key);
			final int sz = SectionPos.z(key);
			if (Math.abs(sx - cx) > view || Math.abs(sz - cz) > view || !world.getChunkSource().hasChunk(sx, sz))
				continue;
			final double minX = sx * 16.0d;
			final double minY = SectionPos.y(key) * 16.0d;
			final double minZ = sz * 16.0d;
			boolean checkBlocks = false;
			// The near point rejects whole sections. Per-block tests are needed only when the far
			// corner lies outside the range, because otherwise every block in the section is
			// inside.
			if (limited) {
				/*
				 * Skip sections wholly outside the sphere; test single blocks only
				 * when the section's far corner lies outside it.
				 */
				final double nearX = Math.max(0.0d, Math.max(minX - eye.x, eye.x - (minX + 16.0d)));
				final double nearY = Math.max(0.0d, Math.max(minY - eye.y, eye.y - (minY + 16.0d)));
				final double nearZ = Math.max(0.0d, Math.max(minZ - eye.z, eye.z - (minZ + 16.0d)));
				if (nearX * nearX + nearY * nearY + nearZ * nearZ > rangeSquared)
					continue;
				// On each axis, the far face is whichever section edge is farther from the eye.
				final double farX = Math.max(Math.abs(minX - eye.x), Math.abs(minX + 16.0d - eye.x));
				final double farY = Math.max(Math.abs(minY - eye.y), Math.abs(minY + 16.0d - eye.y));
				final double farZ = Math.max(Math.abs(minZ - eye.z), Math.abs(minZ + 16.0d - eye.z));
				checkBlocks = farX * farX + farY * farY + farZ * farZ > rangeSquared;
			}
			final boolean visibleSection = frustum.isVisible(
					new AABB(minX, minY, minZ, minX + 16.0d, minY + 16.0d, minZ + 16.0d)
							.inflate(0.0125d));
			if (!visibleSection && !tracers)
				continue;
			for (final var position : Long2ObjectMaps.fastIterable(section.getValue())) {
				final long packed = position.getLongKey();
				final int x = BlockPos.getX(packed);
				final int y = BlockPos.getY(packed);
				final int z = BlockPos.getZ(packed);
				if (checkBlocks) {
					final double dx = x + 0.5d - eye.x;
					final double dy = y + 0.5d - eye.y;
					final double dz = z + 0.5d - eye.z;
					// Single blocks are tested by their centre, so a block is drawn only when its
					// centre lies within range.
					if (dx * dx + dy * dy + dz * dz > rangeSquared)
						continue;
				}
				AABB box = null;
				// Blocks in a visible section are culled one by one. A block that fails keeps only
				// its tracer, if tracers are on.
				if (visibleSection) {
					box = new AABB(x - 0.0125d, y - 0.0125d, z - 0.0125d,
							x + 1.0125d, y + 1.0125d, z + 1.0125d);
					if (!frustum.isVisible(box)) {
						box = null;
					}
				}
				if (box == null && !tracers)
					continue;
				final int color = color(position.getValue());
				if (box != null) {
					out.box(box, color);
					boxes++;
				}
				if (tracers) {
					/* Tracers end at the block center. */
					out.tracer(new Vec3(x + 0.5d, y + 0.5d, z + 0.5d), color);
					lines++;
				}
			}
		}
		lastDrawnBoxes = boxes;
		lastDrawnTracers = lines;
	}

	/** Draws merged veins with the same chunk and range tests as individual positions. */
	private static void visitVeins(final Vec3 eye, final Frustum frustum, final boolean tracers,
			final Sink sink) {
		// The per-frame setting values are read again here because visit returns before computing
		// its own when grouping is on.
		final Minecraft client = Minecraft.getInstance();
		final XRayConfig config = XRayConfigManager.get();
		final int renderDistance = client.options.renderDistance().get();
		final int view = Math.max(1, renderDistance);
		final boolean limited = config.highlightRangeLimited(renderDistance);
		final double range = config.getHighlightRangeBlocks(renderDistance);
		final double rangeSquared = range * range;
		final int cx = Mth.floor(eye.x) >> 4;
		final int cz = Mth.floor(eye.z) >> 4;
		int boxes = 0;
		int lines = 0;
		for (final Vein vein : veins) {
			final Vec3 target = vein.tracerTarget();
			final int vx = Mth.floor(target.x) >> 4;
			final int vz = Mth.floor(target.z) >> 4;
			if (Math.abs(vx - cx) > view || Math.abs(vz - cz) > view || !world.getChunkSource().hasChunk(vx, vz))
				continue;
			final AABB bounds = vein.bounds();
			if (limited) {
				final double dx = Math.max(0.0d, Math.max(bounds.minX - eye.x, eye.x - bounds.maxX));
				final double dy = Math.max(0.0d, Math.max(bounds.minY - eye.y, eye.y - bounds.maxY));
				final double dz = Math.max(0.0d, Math.max(bounds.minZ - eye.z, eye.z - bounds.maxZ));
				if (dx * dx + dy * dy + dz * dz > rangeSquared)
					continue;
			}
			final int color = color(vein.block());
			if (frustum.isVisible(bounds)) {
				sink.box(bounds, color);
				boxes++;
			}
			if (tracers) {
				sink.tracer(target, color);
				lines++;
			}
		}
		lastDrawnBoxes = boxes;
		lastDrawnTracers = lines;
	}

	/**
	 * Clears the HUD draw counts whenever it returns false, so stale numbers are not shown. It
	 * also refuses to draw when the client's level is not the indexed world.
	 */
	private static boolean shouldRender() {
		final XRayConfig config = XRayConfigManager.get();
		if (!config.highlightEnabled || world == null || positions.isEmpty()
				|| Minecraft.getInstance().level != world) {
			lastDrawnBoxes = 0;
			lastDrawnTracers = 0;
			return false;
		}
		return true;
	}

	/**
	 * Wraps the gizmo collector with a color-to-style cache; every wireframe is
	 * drawn always-on-top.
	 */
	static Sink gizmoSink(final Vec3 tracerStart) {
		// Styles are cached per sink instance, and render creates a new sink each frame. Boxes use
		// a 2.5 stroke and lines a 1.5 width. Every tracer starts at the fixed tracerStart.
		final Int2ObjectOpenHashMap<GizmoStyle> styles = new Int2ObjectOpenHashMap<>();
		return new Sink() {
			@Override
			public void box(final AABB box, final int color) {
				Gizmos.cuboid(box, styles.computeIfAbsent(color, c -> GizmoStyle.stroke(c, 2.5f))).setAlwaysOnTop();
			}

			@Override
			public void tracer(final Vec3 target, final int color) {
				Gizmos.line(tracerStart, target, color, 1.5f).setAlwaysOnTop();
			}

			@Override
			public void line(final Vec3 from, final Vec3 to, final int color) {
				Gizmos.line(from, to, color, 1.5f).setAlwaysOnTop();
			}
		};
	}

	/** Draws the highlights, and tracers when enabled, as gizmos. */
	private static void gizmos(final Vec3 eye, final Frustum frustum, final Vec3 tracerStart) {
		// Tracers follow the config flag read at draw time.
		visit(eye, frustum, XRayConfigManager.get().tracersEnabled, gizmoSink(tracerStart));
	}

	/** Draws the debug overlay, then the highlights when there is something to show. */
	public static void render(final CameraRenderState camera) {
		// The debug sink receives the camera position as its tracer start. The offset start is
		// computed only when tracers are enabled, since otherwise no tracer uses it.
		drawDebug(camera.pos, camera.cullFrustum, gizmoSink(camera.pos));
		if (!shouldRender())
			return;
		final XRayConfig config = XRayConfigManager.get();
		final Vec3 tracerStart = config.tracersEnabled
				? tracerStart(camera, Minecraft.getInstance())
				: camera.pos;
		gizmos(camera.pos, camera.cullFrustum, tracerStart);
	}

	/**
	 * Tracers start in front of the camera along the view direction, including
	 * the hurt tilt and view bobbing, so they leave the crosshair clear.
	 */
	static Vec3 tracerStart(final CameraRenderState camera, final Minecraft client) {
		// Rebuilds the camera's extra rotations (a death roll, the hurt tilt, and the view-bobbing
		// translate and rotations) as one matrix and combines it with the view rotation. Inverting
		// the combined matrix maps the view-space point (0, 0, -16), which lies ahead along the
		// view axis, into a world offset from the camera.
		final Matrix4f viewEffects = new Matrix4f();
		final var entity = camera.entityRenderState;
		if (entity.isLiving) {
			if (entity.isDeadOrDying) {
				// The death roll angle is 40 - 8000 / (d + 200) degrees, with d capped at 20: it
				// is 0 at d = 0 and about 3.64 at d = 20.
				final float duration = Math.min(entity.deathTime, 20.0f);
				viewEffects.rotateZ((float) Math.toRadians(40.0f - 8000.0f / (duration + 200.0f)));
			}
			if (entity.hurtTime >= 0.0f) {
				// Raises the hurt phase to the fourth power before taking the sine, so the tilt
				// peaks and fades within one hurt period. The result is scaled by 14 degrees and
				// the damage tilt option.
				float hurt = entity.hurtTime / entity.hurtDuration;
				hurt = Mth.sin(hurt * hurt * hurt * hurt * Mth.PI);
				final float yaw = (float) Math.toRadians(entity.hurtDir);
				final float tilt = (float) Math.toRadians(-hurt * 14.0f * client.options.damageTiltStrength().get());
				// The hurt tilt is a roll applied about the direction of the hit: rotating by
				// -yaw, tilting, then rotating back by yaw.
				viewEffects.rotateY(-yaw).rotateZ(tilt).rotateY(yaw);
			}
		}
		if (client.options.bobView().get() && entity.isPlayer) {
			// Bob phase and amplitude drive a sideways and downward shift plus small Z and X
			// rotations, matching the bobbing of the camera.
			final float phase = entity.backwardsInterpolatedWalkDistance * Mth.PI;
			final float bob = entity.bob;
			viewEffects.translate(Mth.sin(phase) * bob * 0.5f, -Math.abs(Mth.cos(phase) * bob), 0.0f);
			viewEffects.rotateZ((float) Math.toRadians(Mth.sin(phase) * bob * 3.0f));
			viewEffects.rotateX((float) Math.toRadians(Math.abs(Mth.cos(phase - 0.2f) * bob) * 5.0f));
		}
		final Vector3f offset = viewEffects
				.mul(new Matrix4f(camera.viewRotationMatrix))
				.invert()
				.transformPosition(0.0f, 0.0f, -TRACER_START_DISTANCE, new Vector3f());
		// The offset is already in world orientation, so it is added to the camera position
		// directly.
		return camera.pos.add(offset.x(), offset.y(), offset.z());
	}
}
