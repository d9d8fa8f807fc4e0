package dev.evdatra.render;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.debug.DebugMode;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.structures.IglooPieces;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Finds enabled structures near the player and publishes their bounds.
 *
 * <p>Scans run on the integrated server's thread, at most once every
 * {@link #SCAN_TICKS} ticks, over the loaded chunks around the player; nothing
 * is loaded or generated. A structure's bounds are the union of its pieces'
 * boxes, with igloo pieces shifted by the ground height at their centre. Each
 * scan is published as one immutable snapshot.
 */
public final class StructureFinder {
    /** Margin in blocks allowed around the scanned chunks when checking found bounds. */
    private static final int REFERENCE_SLACK = 16;

    /** Ticks between scans. */
    private static final int SCAN_TICKS = 20;

    /**
     * One target group: a structure set, one structure type within a set, or a
     * structure without a set.
     */
    public record Group(String key, Component name, List<String> structures, int color) {
    }

    /**
     * center is the centre of bounds. It is both the tracer target and the position in debug
     * reports.
     */
    public record Found(Group group, AABB bounds, Vec3 center) {
    }

    /**
     * centerX and centerZ are chunk coordinates and radius is in chunks. chunks counts loaded
     * chunks read, and nanos is the scan's duration.
     */
    private record Scan(
            ResourceKey<Level> dimension,
            List<Found> found,
            int centerX,
            int centerZ,
            int radius,
            int chunks,
            long nanos) {
        /**
         * A null dimension marks "nothing published". tick() and drawDebug rely on this.
         */
        static final Scan EMPTY = new Scan(null, List.of(), 0, 0, 0, 0, 0L);
    }

    /**
     * The finder's state in one immutable read. {@code drawnBoxes} counts the
     * structures that passed the frustum test during the latest render pass.
     */
    public record Stats(
            boolean available,
            int found,
            int centerX,
            int centerZ,
            int radius,
            int chunks,
            long scanNanos,
            int drawnBoxes,
            int epoch,
            boolean scanning) {
    }

    /**
     * Written by the server thread, read by the client threads, and always
     * replaced whole, never filled in place.
     */
    private static volatile Scan last = Scan.EMPTY;
    /** {@link #last} as checked by the invariants, compared by reference. */
    private static Scan checked = Scan.EMPTY;
    /** Whether the previous tick ran with the finder off. */
    private static boolean wasOff = true;
    /** At most one scan in flight. */
    private static final AtomicBoolean scanning = new AtomicBoolean();
    /**
     * Bumped by {@link #clear()}. A scan publishes only if it started in the
     * same epoch, so results of a scan begun before a clear are dropped.
     */
    private static final AtomicInteger epoch = new AtomicInteger();
    /** Starts at {@link #SCAN_TICKS} so the first enabled tick scans at once. */
    private static int ticks = SCAN_TICKS;

    /**
     * Held weakly so a closed world's server is not kept alive. A new server, or a cleared
     * reference, never matches and forces a rebuild.
     */
    private static WeakReference<MinecraftServer> groupsServer = new WeakReference<>(null);
    private static List<Group> groups = List.of();
    /**
     * Maps each structure id to its one group. It is replaced together with groups and only in
     * groups().
     */
    private static Map<String, Group> groupOf = Map.of();

    /** Structures drawn during the latest render pass (see {@link Stats}). */
    private static int lastDrawnBoxes;

    private StructureFinder() {
    }

    /** Whether there is a server to resolve structures on — i.e. singleplayer. */
    public static boolean available() {
        return Minecraft.getInstance().getSingleplayerServer() != null;
    }

    /**
     * The available target groups, resolved from the running server's
     * registries and rebuilt whenever the server changes.
     */
    public static List<Group> groups() {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server == null) {
            return List.of();
        }
        if (groupsServer.get() != server) {
            groups = buildGroups(server.registryAccess());
            Map<String, Group> byStructure = new HashMap<>();
            for (Group group : groups) {
                for (String id : group.structures()) {
                    byStructure.put(id, group);
                }
            }
            // Each id appears in one group only, since buildGroups assigns every structure once.
            groupOf = Map.copyOf(byStructure);
            groupsServer = new WeakReference<>(server);
        }
        return groups;
    }

    /** The structures found by the latest published scan. */
    public static List<Found> found() {
        return last.found();
    }

    /** How many found structures the latest frame actually drew (see {@link Stats}). */
    public static int lastDrawnBoxes() {
        return lastDrawnBoxes;
    }

    /**
     * Every structure belongs to exactly one group: its first structure set's,
     * split per structure type when the set holds several types; a structure in
     * no set gets a group of its own. Groups are sorted by name.
     */
    private static List<Group> buildGroups(RegistryAccess access) {
        Map<String, List<String>> members = new LinkedHashMap<>();
        Set<String> assigned = new HashSet<>();
        for (var set : registry(access, Registries.STRUCTURE_SET).entrySet()) {
            Map<StructureType<?>, List<String>> kinds = new LinkedHashMap<>();
            for (var entry : set.getValue().structures()) {
                var key = entry.structure().unwrapKey();
                // Structures without a registry key are skipped. A structure already claimed by an
                // earlier set stays in that first set's group.
                if (key.isPresent() && assigned.add(id(key.get()))) {
                    kinds.computeIfAbsent(entry.structure().value().type(), k -> new ArrayList<>())
                            .add(id(key.get()));
                }
            }
            String setId = id(set.getKey());
            for (var kind : kinds.entrySet()) {
                List<String> ids = kind.getValue();
                // The set's id when it holds a single type, the structure's id
                // for a lone structure, otherwise the set's id plus the type.
                String key = kinds.size() == 1 ? setId
                        : ids.size() == 1
                        ? ids.get(0)
                        : setId + "_" + BuiltInRegistries.STRUCTURE_TYPE.getKey(kind.getKey()).getPath();
                // Members merge if two branches produce the same key.
                members.computeIfAbsent(key, k -> new ArrayList<>()).addAll(ids);
            }
        }
        for (var structure : registry(access, Registries.STRUCTURE).entrySet()) {
            String id = id(structure.getKey());
            // Only structures that no set claimed get a group of their own.
            if (assigned.add(id)) {
                members.computeIfAbsent(id, k -> new ArrayList<>()).add(id);
            }
        }
        List<Group> result = new ArrayList<>();
        members.forEach((groupKey, groupIds) ->
                result.add(new Group(groupKey, name(groupKey), List.copyOf(groupIds), color(groupKey))));
        // The root locale keeps the order independent of the system language. The sort is stable,
        // so equal names keep registry order.
        result.sort(Comparator.comparing(group -> group.name().getString().toLowerCase(Locale.ROOT)));
        return List.copyOf(result);
    }

    private static <T> Registry<T> registry(RegistryAccess access, ResourceKey<? extends Registry<? extends T>> key) {
        return access.lookupOrThrow(key);
    }

    private static String id(ResourceKey<?> key) {
        return key.identifier().toString();
    }

    /**
     * A translatable name for the group key, falling back to the key's path
     * split at {@code _} and {@code /} with each word capitalised.
     */
    private static Component name(String key) {
        // Every key built in buildGroups is a registry id or an id plus a path suffix, so it
        // parses.
        Identifier id = Identifier.tryParse(key);
        StringBuilder pretty = new StringBuilder();
        // Example: path foo_bar/baz gives "Foo Bar Baz". Empty pieces from doubled separators are
        // skipped.
        for (String word : id.getPath().split("[_/]")) {
            if (!word.isEmpty()) {
                if (!pretty.isEmpty()) {
                    pretty.append(' ');
                }
                pretty.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return Component.translatableWithFallback("structure." + id.getNamespace() + "." + id.getPath(), pretty.toString());
    }

    /**
     * One stable hue per group key, spread over the colour wheel by a
     * multiplicative hash.
     */
    private static int color(String key) {
        // The unsigned shift keeps the product's top 24 bits. Dividing by 2^24 puts the hue in [0,
        // 1).
        float hue = ((key.hashCode() * -1640531527) >>> 8) / 16777216f;
        return Mth.hsvToArgb(hue, 0.7f, 1f, 255);
    }

    /** Forget the last scan and drop the result of any scan still in flight. */
    private static void clear() {
        // The epoch moves before last is reset, so a scan checking it after this point drops its
        // result.
        epoch.incrementAndGet();
        last = Scan.EMPTY;
        // Lets the next enabled tick scan at once.
        ticks = SCAN_TICKS;
    }

    /** The finder's current state, read from the latest published scan. */
    public static Stats stats() {
        Scan scan = last;
        return new Stats(available(), scan.found().size(),
                scan.centerX(), scan.centerZ(), scan.radius(), scan.chunks(), scan.nanos(),
                lastDrawnBoxes, epoch.get(), scanning.get());
    }

    /**
     * Starts a scan on the server thread every {@link #SCAN_TICKS} ticks while
     * the finder is on with targets in singleplayer, and clears the results
     * otherwise.
     */
    public static void tick(Minecraft client) {
        XRayConfig config = XRayConfigManager.get();
        IntegratedServer server = client.getSingleplayerServer();
        if (!config.structureFinderEnabled || config.structures.isEmpty() || server == null
                || client.level == null || client.player == null) {
            // In debug mode, results still present after a tick spent off are reported.
            if (DebugMode.enabled() && wasOff && !last.found().isEmpty()) {
                DebugMode.violation("structure.found_while_off",
                        last.found().size() + " structures published after the finder was switched off");
            }
            wasOff = true;
            // Clearing only when something is published or a scan is in flight keeps the epoch
            // from climbing on every off tick.
            if (!last.found().isEmpty() || last.dimension() != null || scanning.get()) {
                clear();
            }
            return;
        }
        wasOff = false;
        // The reference comparison checks each published snapshot only once.
        if (DebugMode.enabled() && last != checked) {
            checked = last;
            checkInvariants(checked);
        }
        // While a scan is in flight ticks keeps growing past SCAN_TICKS. The next scan therefore
        // starts on the first tick after the slot frees.
        if (++ticks < SCAN_TICKS || !scanning.compareAndSet(false, true)) {
            return;
        }
        ticks = 0;

        groups(); // Ensure the mapping matches the server the scan will run on.
        // Only configured ids with a known group are scanned for.
        Map<String, Group> wanted = new HashMap<>();
        for (String id : config.structures) {
            Group group = groupOf.get(id);
            if (group != null) {
                wanted.put(id, group);
            }
        }
        ResourceKey<Level> dimension = client.level.dimension();
        ChunkPos center = client.player.chunkPosition();
        // Example: radius 12 walks a 25 × 25 square of 625 chunks. At least a 3 × 3 square is
        // always walked.
        int radius = Math.max(1, client.options.renderDistance().get());
        // Taken on this thread before the hand-off, so a clear after this point voids the scan.
        int scanEpoch = epoch.get();

        // The task uses only values copied above and touches no client state.
        server.execute(() -> {
            try {
                long start = System.nanoTime();
                int[] chunks = new int[1];
                // A dimension the server lacks yields a null level and an empty result. The
                // one-element array lets the task return the chunk count.
                List<Found> found = scan(server.getLevel(dimension), center, radius, wanted, chunks);
                int centerX = center.x();
                int centerZ = center.z();
                // Publish only if no clear happened since the scan started.
                if (epoch.get() == scanEpoch) {
                    last = new Scan(dimension, found, centerX, centerZ, radius, chunks[0],
                            System.nanoTime() - start);
                }
            } finally {
                // In finally so a failing scan still frees the slot; otherwise no scan would ever
                // start again.
                scanning.set(false);
            }
        });
    }

    /**
     * Reports found boxes that lie outside the scanned chunks (plus
     * {@link #REFERENCE_SLACK}) and boxes listed twice.
     */
    private static void checkInvariants(Scan scan) {
        // Chunk coordinates times 16 give block coordinates, and the +1 on the maximum reaches the
        // far edge of the last chunk. Example: centre 0, radius 2 spans x −32..48, widened to
        // −48..64.
        double minX = (scan.centerX() - scan.radius()) * 16.0 - REFERENCE_SLACK;
        double minZ = (scan.centerZ() - scan.radius()) * 16.0 - REFERENCE_SLACK;
        double maxX = (scan.centerX() + scan.radius() + 1) * 16.0 + REFERENCE_SLACK;
        double maxZ = (scan.centerZ() + scan.radius() + 1) * 16.0 + REFERENCE_SLACK;
        // Structure boxes lie on whole block coordinates, so exact equality
        // finds duplicates.
        Set<AABB> seen = new HashSet<>();
        for (Found found : scan.found()) {
            AABB box = found.bounds();
            if (box.maxX < minX || box.minX > maxX || box.maxZ < minZ || box.minZ > maxZ) {
                DebugMode.violation("structure.found_outside_scan",
                        found.group().key() + " at " + BlockPos.containing(found.center()).toShortString()
                                + " lies outside the scanned chunks around chunk "
                                + scan.centerX() + "," + scan.centerZ() + " (radius " + scan.radius() + ")");
            }
            if (!seen.add(box)) {
                DebugMode.violation("structure.duplicate",
                        found.group().key() + " at " + BlockPos.containing(found.center()).toShortString()
                                + " listed twice");
            }
        }
    }

    /** Draws the area covered by the last scan, from the bottom to the top of the level. */
    static void drawDebug(Frustum frustum, HighlightCache.Sink sink) {
        Scan scan = last;
        Minecraft client = Minecraft.getInstance();
        // Only in the dimension the scan walked.
        if (scan.dimension() == null || client.level == null
                || !client.level.dimension().equals(scan.dimension())) {
            return;
        }
        int bottom = client.level.getMinY();
        // The maximum Y is the top block, so +1 reaches its top face.
        int top = client.level.getMaxY() + 1;
        AABB area = new AABB(
                (scan.centerX() - scan.radius()) * 16.0, bottom, (scan.centerZ() - scan.radius()) * 16.0,
                (scan.centerX() + scan.radius() + 1) * 16.0, top, (scan.centerZ() + scan.radius() + 1) * 16.0);
        if (frustum.isVisible(area)) {
            sink.box(area, 0xFFFF40FF);
        }
    }

    /**
     * Collects the targeted structures referenced by the loaded chunks within
     * {@code radius} chunks of {@code center}. Unloaded chunks are skipped,
     * never loaded.
     */
    private static List<Found> scan(ServerLevel level, ChunkPos center, int radius,
            Map<String, Group> wanted, int[] chunksRead) {
        if (level == null || wanted.isEmpty()) {
            return List.of();
        }
        Registry<Structure> registry = registry(level.registryAccess(), Registries.STRUCTURE);
        // Keyed by Structure instance, matching the keys of chunk references.
        Map<Structure, Group> selected = new HashMap<>();
        wanted.forEach((id, group) -> {
            Identifier key = Identifier.tryParse(id);
            // Ids missing from the registry are skipped.
            if (key != null) {
                // Malformed ids parse to null and are skipped as well.
                registry.getOptional(key).ifPresent(structure -> selected.put(structure, group));
            }
        });
        // Each structure start is handled once, though every chunk it spans
        // references it.
        Map<Structure, LongOpenHashSet> seen = new HashMap<>();
        List<Found> result = new ArrayList<>();

        ServerChunkCache chunks = level.getChunkSource();
        int centerX = center.x();
        int centerZ = center.z();
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                // Returns only chunks already fully loaded; it never loads or generates.
                LevelChunk chunk = chunks.getChunkNow(x, z);
                if (chunk == null) {
                    continue;
                }
                chunksRead[0]++;
                for (var references : chunk.getAllReferences().entrySet()) {
                    Group group = selected.get(references.getKey());
                    if (group == null) {
                        continue;
                    }
                    for (long origin : references.getValue()) {
                        if (!seen.computeIfAbsent(references.getKey(), k -> new LongOpenHashSet()).add(origin)) {
                            continue;
                        }
                        // A start chunk may lie outside the walked square. That is why the
                        // invariant check allows REFERENCE_SLACK.
                        ChunkAccess start = startChunk(chunks.chunkMap, origin);
                        StructureStart structure = start == null ? null
                                : start.getStartForStructure(references.getKey());
                        if (structure == null || !structure.isValid()) {
                            continue;
                        }
                        BoundingBox box = bounds(level, structure);
                        // BoundingBox maxima are inclusive and AABB maxima are exclusive. Example:
                        // blocks 5..7 become 5.0..8.0.
                        AABB bounds = new AABB(box.minX(), box.minY(), box.minZ(),
                                box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
                        result.add(new Found(group, bounds, bounds.getCenter()));
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * The chunk holding the structure start at {@code origin}, if it is
     * present with at least its structure starts, otherwise {@code null}.
     */
    private static ChunkAccess startChunk(ChunkMap chunkMap, long origin) {
        ChunkHolder holder = chunkMap.getUpdatingChunkIfPresent(origin);
        // A holder whose chunk has not reached STRUCTURE_STARTS yields null, and the start is
        // skipped.
        return holder == null ? null : holder.getChunkIfPresent(ChunkStatus.STRUCTURE_STARTS);
    }

    /** The union of the start's piece boxes — see the class comment. */
    private static BoundingBox bounds(ServerLevel level, StructureStart start) {
        BoundingBox result = null;
        for (StructurePiece piece : start.getPieces()) {
            BoundingBox box = piece.getBoundingBox();
            if (piece instanceof IglooPieces.IglooPiece igloo) {
                // Move the piece relative to the generated surface height at its centre.
                BlockPos center = box.getCenter();
                ServerChunkCache chunks = level.getChunkSource();
                // The height comes from the generator, not from placed blocks, so the piece's
                // chunk need not be loaded.
                int ground = chunks.getGenerator().getBaseHeight(
                        center.getX(), center.getZ(), Heightmap.Types.WORLD_SURFACE_WG, level, chunks.randomState());
                // Only Y moves. The new minY is templatePosition().getY() + ground − 91.
                box = box.moved(0, igloo.templatePosition().getY() + ground - 90 - 1 - box.minY(), 0);
            }
            result = result == null ? box : new BoundingBox(
                    Math.min(result.minX(), box.minX()), Math.min(result.minY(), box.minY()), Math.min(result.minZ(), box.minZ()),
                    Math.max(result.maxX(), box.maxX()), Math.max(result.maxY(), box.maxY()), Math.max(result.maxZ(), box.maxZ()));
        }
        // No pieces: fall back to the start's own box.
        return result != null ? result : start.getBoundingBox();
    }

    /**
     * Also resets lastDrawnBoxes each frame, so stats read 0 when nothing is drawn. It must run
     * before visit.
     */
    private static boolean shouldRender() {
        Minecraft client = Minecraft.getInstance();
        Scan scan = last;
        lastDrawnBoxes = 0;
        return XRayConfigManager.get().structureFinderEnabled
                && !scan.found().isEmpty()
                && client.level != null
                && client.level.dimension().equals(scan.dimension());
    }

    /**
     * Draws every found box inside the frustum, counting them, and a tracer to
     * every found structure when tracers are on.
     */
    private static void visit(Frustum frustum, boolean tracers, HighlightCache.Sink sink) {
        for (Found found : last.found()) {
            int color = found.group().color();
            if (frustum.isVisible(found.bounds())) {
                sink.box(found.bounds(), color);
                lastDrawnBoxes++;
            }
            // Tracers are drawn even for structures whose box lies outside the frustum.
            if (tracers) {
                sink.tracer(found.center(), color);
            }
        }
    }

    /** Draws the found structures for this frame. */
    public static void render(CameraRenderState camera) {
        if (!shouldRender()) {
            return;
        }
        boolean tracers = XRayConfigManager.get().structureTracersEnabled;
        // With tracers off the start point is never used, so the camera position is passed as is.
        Vec3 tracerStart = tracers ? HighlightCache.tracerStart(camera, Minecraft.getInstance()) : camera.pos;
        visit(camera.cullFrustum, tracers, HighlightCache.gizmoSink(tracerStart));
    }
}
