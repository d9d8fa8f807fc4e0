package dev.evdatra.compat;

import dev.evdatra.XRayClient;
import dev.evdatra.render.XRayState;

import java.lang.reflect.Method;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Exempts X-Ray subjects (ESP targets and, while X-Ray is enabled, entities and
 * block entities) from the Entity Culling mod's occlusion culling.
 *
 * <p>Entity Culling is optional, so its API is reached through reflection: a
 * changed signature degrades to a one-time warning instead of a crash.</p>
 *
 * <p>Two dynamic whitelists are registered once through
 * {@code EntityCullingModBase.addDynamicEntityWhitelist(...)} and
 * {@code addDynamicBlockEntityWhitelist(...)}. Each predicate checks
 * {@link XRayState#enabled()} on every call and, on a match, marks the target as
 * not culled via {@code Cullable.setCulled(false)}.</p>
 */
public final class EntityCullingCompat {

    /**
     * Also the key for the loaded check and the version shown in both log lines.
     */
    private static final String MOD_ID = "entityculling";

    private static volatile boolean registered;
    /**
     * Set on any reflective or linkage failure and never reset, so a mismatched API warns once
     * instead of on every tick.
     */
    private static boolean failed; // do NOT retry
    private static Method setCulled;

    private EntityCullingCompat() {}

    /**
     * Registers the whitelists once the mod is loaded and its instance exists.
     * Called again by {@link #tick()} until it succeeds or fails.
     */
    public static void initialize() {
        if (registered || failed) return;
        // Neither flag is set here, so tick keeps checking until the mod is loaded.
        if (!Platform.isModLoaded(MOD_ID)) return;

        try {
            Class<?> base = Class.forName("dev.tr7zw.entityculling.EntityCullingModBase");

            // Not initialised yet; retried on the next tick.
            Object instance = base.getField("instance").get(null);
            // Returns without setting failed, so the next tick tries again.
            if (instance == null) return;

            setCulled = Class.forName("dev.tr7zw.entityculling.access.Cullable")
                    .getMethod("setCulled", boolean.class);

            // The predicates only exempt targets while X-Ray is enabled (returning false otherwise),
            // so registering them once is enough.
            Function<Entity, Boolean> entities = EntityCullingCompat::xrayExempt;
            Function<BlockEntity, Boolean> blockEntities = EntityCullingCompat::xrayExempt;

            // The entity whitelist goes first. If the block entity call then throws, failed is set
            // while the entity predicate stays registered; it still works because setCulled is
            // already resolved.
            base.getMethod("addDynamicEntityWhitelist", Function.class)
                    .invoke(instance, entities);
            base.getMethod("addDynamicBlockEntityWhitelist", Function.class).invoke(instance, blockEntities);
            registered = true;
            XRayClient.LOGGER.info("[XRay] Entity Culling {} found; X-Ray view and ESP " + "targets are exempt from its culling", Platform.modVersion(MOD_ID));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            failed = true;
            XRayClient.LOGGER.warn("[XRay] Cannot use the Entity Culling {} API; it may hide ESP targets " + "and blocks behind X-Ray terrain", Platform.modVersion(MOD_ID), e);
        }
    }

    /** Per-tick maintenance: retries registration until it has happened. */
    public static void tick() {
        if (!registered) initialize();
    }

    /** Whether the Entity Culling whitelists are registered. */
    public static boolean active() {
        return registered;
    }

    /**
     * Marks {@code entity} as not culled if it is an ESP target or X-Ray is enabled.
     */
    public static void keepVisible(Entity entity, boolean esp) {
        // ESP targets are exempt even with X-Ray off. The registered check guarantees setCulled
        // has been resolved.
        if (registered && (esp || XRayState.enabled())) uncull(entity);
    }

    /**
     * Shared by both whitelists. True means the target was exempted and has just been unculled.
     */
    private static Boolean xrayExempt(Object target) {
        if (!XRayState.enabled()) return false;

        uncull(target);
        return true;
    }

    /**
     * A target that does not implement Cullable makes invoke throw IllegalArgumentException, which
     * is ignored, so such targets are simply left alone.
     */
    private static void uncull(Object target) {
        try {
            setCulled.invoke(target, false);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }
}
