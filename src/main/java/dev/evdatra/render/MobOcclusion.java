package dev.evdatra.render;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Whether level geometry hides an entity from the camera entity. Verdicts are
 * cached per entity id for a few ticks in {@link #CACHE}; {@link #reset()}
 * drops them all.
 */
public final class MobOcclusion {
    /** Ticks a verdict is reused in place of a fresh block query. */
    private static final int KEEP_TICKS = 4;
    /** Ticks after which an unused verdict is pruned. */
    private static final int FORGET_TICKS = 100;

    /**
     * Key is the entity id. Value is the game tick shifted left one bit, with the verdict in bit
     * 0.
     */
    private static final Int2LongOpenHashMap CACHE = new Int2LongOpenHashMap();
    private static ClientLevel cachedLevel;
    private static long lastPrune;

    private MobOcclusion() {
    }

    /** Drop every cached verdict. */
    public static void reset() {
        CACHE.clear();
        cachedLevel = null;
    }

    /**
     * Whether the level geometry hides {@code entity} from the viewer. The
     * result may be up to {@link #KEEP_TICKS} ticks old.
     *
     * <p>The eye and the hitbox centre are each tested; only both being blocked
     * counts as occluded. The viewer itself is never occluded.
     */
    public static boolean occluded(Entity entity) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        Entity viewer = client.getCameraEntity();
        if (level == null || viewer == null || entity == viewer) {
            return false;
        }
        long tick = level.getGameTime();
        // Entity ids are only meaningful within one level: forget everything on
        // a level change, and prune old verdicts every FORGET_TICKS ticks.
        if (level != cachedLevel) {
            CACHE.clear();
            cachedLevel = level;
            lastPrune = tick;
        } else if (tick - lastPrune >= FORGET_TICKS) {
            for (var it = CACHE.int2LongEntrySet().iterator(); it.hasNext(); ) {
                // The stored tick is the value shifted right one bit. This sweep runs at most once
                // per FORGET_TICKS and drops verdicts at least that old.
                if (tick - (it.next().getLongValue() >> 1) >= FORGET_TICKS) {
                    it.remove();
                }
            }
            lastPrune = tick;
        }
        int id = entity.getId();
        // Upper 63 bits: the game tick the verdict was taken; low bit: the
        // verdict.
        if (CACHE.containsKey(id)) {
            long packed = CACHE.get(id);
            // A negative age means game time went backwards, so the verdict is computed afresh
            // rather than reused.
            long age = tick - (packed >> 1);
            if (age >= 0L && age < KEEP_TICKS) {
                return (packed & 1L) != 0L;
            }
        }
        Vec3 eye = viewer.getEyePosition();
        // The centre ray is only cast when the eye ray is already blocked, because of the
        // short-circuit.
        boolean occluded = blocked(level, viewer, eye, entity.getEyePosition())
                && blocked(level, viewer, eye, entity.getBoundingBox().getCenter());
        // Example: tick 1000 and occluded packs to 2001; tick 1000 and visible packs to 2000.
        CACHE.put(id, (tick << 1) | (occluded ? 1L : 0L));
        return occluded;
    }

    private static boolean blocked(ClientLevel level, Entity viewer, Vec3 from, Vec3 to) {
        // Visual block shapes count and fluids are ignored, so water alone never occludes. Any
        // non-miss result counts as blocked.
        return level.clip(new ClipContext(from, to, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, viewer)).getType() != HitResult.Type.MISS;
    }
}
