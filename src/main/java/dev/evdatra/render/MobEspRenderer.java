/*
 * Resolves per-entity ESP settings from the config and draws ESP boxes, labels and tracers.
 * settings() is the single decision point used by extraction, outline color, name tag replacement
 * and tracer collection. Per frame, extract() fills each entity's render state and
 * extractTracers() stores the tracer list. renderBoxes() then reads both, draws gizmos and records
 * what was drawn in lastRendered and lastTracers. The type and item id caches are filled on demand
 * and never cleared.
 */
package dev.evdatra.render;

import dev.evdatra.config.MobEspGroup;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.util.Mth;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Mob ESP runs in two steps: extraction stores the box, outline color and player label in each entity's render
 * state, and rendering draws boxes, labels and tracers as always-on-top gizmos.
 */
public final class MobEspRenderer {

    // Registry id and group, resolved once per entity type.
    private record TypeInfo(String id, MobEspGroup group) {
    }

    /**
     * computeIfAbsent fills each type once and nothing in this class removes entries.
     */
    private static final Map<EntityType<?>, TypeInfo> TYPES = new ConcurrentHashMap<>();
    public static boolean legacyEspCandidate;

    private MobEspRenderer() {}

    private static TypeInfo info(EntityType<?> type) {
        return TYPES.computeIfAbsent(type, t -> {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(t).toString();
            // Mob types are grouped by their id and category name; every other type falls into
            // OBJECTS.
            var group = isMobType(t) ? MobEspGroup.of(id, t.getCategory().name()) : MobEspGroup.OBJECTS;
            return new TypeInfo(id, group);
        });
    }

    /** Type-level Mob ESP eligibility: every entity type except markers. */
    public static boolean isEspType(EntityType<?> type) {
        return !BuiltInRegistries.ENTITY_TYPE.getKey(type).toString().equals("minecraft:marker");
    }

    /**
     * Whether a type is grouped as a mob:
     * - players, always;
     * - never armor stands or mannequins;
     * - otherwise any non-MISC type, or a MISC type with default attributes.
     */
    public static boolean isMobType(EntityType<?> type) {
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        if (id.equals("minecraft:player")) {
            return true;
        }
        if (id.equals("minecraft:armor_stand") || id.equals("minecraft:mannequin")) {
            return false;
        }
        // A MISC type with registered default attributes counts as a mob. A MISC type without them
        // is an object.
        return type.getCategory() != MobCategory.MISC || DefaultAttributes.hasSupplier(type);
    }

    public static MobEspGroup group(EntityType<?> type) {
        return info(type).group();
    }

    /** The type's registry id, memoized. */
    public static String id(EntityType<?> type) {
        return info(type).id();
    }

    public static XRayConfig.ResolvedEsp settings(Entity entity) {
        // The local player never gets ESP.
        if (entity instanceof LocalPlayer) {
            return null;
        }
        // The camera entity may be null; the checks below then skip the camera and range filters.
        return settings(entity, Minecraft.getInstance().getCameraEntity());
    }

    /**
     * Resolves the ESP setting of an entity as seen from the given camera entity, or null when it gets none:
     * removed entities, spectator players, markers, the camera entity itself or its vehicles, and, apart from
     * dropped items, Mob ESP off and entities out of range.
     */
    public static XRayConfig.ResolvedEsp settings(Entity entity, Entity cameraEntity) {
        var config = XRayConfigManager.get();
        if (entity.isRemoved()) {
            return null;
        }
        if (entity instanceof Player player && player.isSpectator()) {
            return null;
        }
        var registered = info(entity.getType());
        if (registered.id().equals("minecraft:marker")) {
            return null;
        }

        if (cameraEntity != null) {
            // Skip the camera entity and anything it rides.
            if (cameraEntity == entity || entity.hasIndirectPassenger(cameraEntity)) {
                return null;
            }
        }

        // Dropped items resolve by their item id, whatever the Mob ESP switch and range cap say.
        if (entity instanceof ItemEntity item) {
            return config.resolveItemEsp(itemId(item.getItem().getItem()));
        }
        if (!config.mobEspEnabled) {
            return null;
        }
        // A range of zero or below means no cap. Otherwise, the squared distance from the camera's
        // eyes to the entity's box center goes to inEspRange.
        if (cameraEntity != null && config.mobEspRangeBlocks > 0
                && !config.inEspRange(
                        cameraEntity.getEyePosition().distanceToSqr(entity.getBoundingBox().getCenter()))) {
            return null;
        }
        return config.resolveEsp(registered.id(), registered.group());
    }

    /** Per-item registry id memo, like TYPES above. */
    private static final Map<Item, String> ITEM_IDS = new ConcurrentHashMap<>();

    public static String itemId(Item item) {
        return ITEM_IDS.computeIfAbsent(item, i -> BuiltInRegistries.ITEM.getKey(i).toString());
    }

    /** The opaque outline color for entities with the OUTLINE style, otherwise -1. */
    public static int outlineColor(Entity entity) {
        var settings = settings(entity);
        // The OR sets the alpha byte to 255, so a configured 0x3366CC becomes 0xFF3366CC.
        return settings != null && settings.style() == XRayConfig.EspStyle.OUTLINE ? settings.color() | 0xFF000000 : -1;
    }

    /** Whether a player's vanilla name tag is replaced by the ESP label. */
    public static boolean replacesNameTag(Entity entity) {
        return entity instanceof Player && XRayConfigManager.get().playerEspName && settings(entity) != null;
    }

    public record Tracer(Vec3 target, int color) {}

    /** How many tracers the last frame drew. */
    private static int lastTracers;

    public static int lastDrawnTracers() {
        return lastTracers;
    }

    /** Stores the entity's ESP box or outline color and, for players, the label in its render state. */
    public static void extract(Entity entity, EntityRenderState state) {
        MobEspRenderState data = (MobEspRenderState) state;
        // Cleared first, so that when settings resolve to null below, no box or label is left in
        // the state.
        data.evdatra$setEspBox(null, 0);
        data.evdatra$setPlayerLabel(null);
        XRayConfig.ResolvedEsp setting = settings(entity);
        if (setting == null) {
            return;
        }
        int color = setting.color() | 0xFF000000;
        if (setting.style() == XRayConfig.EspStyle.BOX) {
            // Move the bounding box to the interpolated render position.
            AABB box = entity.getBoundingBox()
                    .move(state.x - entity.getX(), state.y - entity.getY(), state.z - entity.getZ());
            if (state.passengerOffset != null) {
                box = box.move(state.passengerOffset);
            }
            // The small inflation keeps the stroke just outside the entity's own faces.
            data.evdatra$setEspBox(box.inflate(0.025), color);
        } else {
            state.outlineColor = color;
        }
        if (entity instanceof Player player) {
            extractLabel(player, state, data);
        }
    }

    private static void extractLabel(Player player, EntityRenderState state, MobEspRenderState data) {
        XRayConfig config = XRayConfigManager.get();
        XRayConfig.HealthDisplay health = config.playerEspHealth;
        // With no name and neither health display, no label is stored at all.
        if (!config.playerEspName && !health.numbers() && !health.bar()) {
            return;
        }
        // Half a block above the top of the player's bounding box, at the interpolated position.
        Vec3 anchor = new Vec3(state.x, state.y + player.getBbHeight() + 0.5, state.z);
        if (state.passengerOffset != null) {
            anchor = anchor.add(state.passengerOffset);
        }
        String name = config.playerEspName ? player.getName().getString() : null;
        // The label shows the name, so the vanilla name tag is dropped.
        if (name != null) {
            // The vanilla tag is only dropped when the label really shows a name; a health-only
            // label keeps it.
            state.nameTag = null;
        }
        data.evdatra$setPlayerLabel(new PlayerLabel(anchor, name, player.getHealth(), player.getMaxHealth(),
                player.getAbsorptionAmount(), health.numbers(), health.bar()));
    }

    /** One tracer to the middle of each entity whose ESP setting has tracers enabled. */
    public static List<Tracer> collectTracers(DeltaTracker deltaTracker) {
        var config = XRayConfigManager.get();
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !config.mobEspTracersEnabled) {
            return List.of();
        }

        TickRateManager tickRate = level.tickRateManager();
        ArrayList<Tracer> tracers = new ArrayList<>();
        for (var entity : level.entitiesForRendering()) {
            var settings = settings(entity);
            if (settings == null || !settings.tracer()) {
                continue;
            }
            // Frozen entities are queried with false, so their interpolation follows the
            // tick-freeze state rather than normal ticking.
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(!tickRate.isEntityFrozen(entity));
            // The tracer aims at the middle of the entity's height at the interpolated position.
            var target = entity.getPosition(partialTick).add(0, entity.getBbHeight() / 2.0, 0);
            tracers.add(new Tracer(target, settings.color() | 0xFF000000));
        }
        return tracers;
    }

    public static void renderTracers(List<Tracer> tracers, Vec3 start) {
        // Both tracer paths record the count, so lastDrawnTracers reflects whichever ran last.
        lastTracers = tracers.size();
        for (var tracer : tracers) {
            Gizmos.line(start, tracer.target(), tracer.color(), 1.5F).setAlwaysOnTop();
        }
    }

    /** The frame's tracers, collected at extraction and drawn at rendering. */
    private static List<Tracer> frameTracers = List.of();

    public static void extractTracers(DeltaTracker deltaTracker) {
        // Overwrites the previous frame's list. renderBoxes draws whatever was stored last, so
        // this must run before rendering to draw current tracers.
        frameTracers = collectTracers(deltaTracker);
    }

    /** Draws the frame's ESP boxes, labels and tracers. */
    public static void renderBoxes(LevelRenderState frame) {
        var camera = frame.cameraRenderState;
        renderBoxes(frame.entityRenderStates, camera.pos, camera.orientation, camera.cullFrustum);
        renderTracers(camera);
    }

    private static void renderTracers(CameraRenderState camera) {
        var tracers = frameTracers;
        lastTracers = tracers.size();
        if (!tracers.isEmpty()) {
            renderTracers(tracers, HighlightCache.tracerStart(camera, Minecraft.getInstance()));
        }
    }

    /** Type and position of an entity that got a box, outline or label in the last frame. */
    public record RenderedTarget(EntityType<?> type, double x, double y, double z) {}

    private static List<RenderedTarget> lastRendered = List.of();

    public static List<RenderedTarget> lastRenderedTargets() {
        return lastRendered;
    }

    public static void renderBoxes(Iterable<? extends EntityRenderState> states, Vec3 cameraPos, Quaternionf cameraOrientation,
                                    Frustum cameraFrustum) {
        var rendered = new ArrayList<RenderedTarget>();
        for (var state : states) {
            var esp = (MobEspRenderState) state;
            // Counts any entity with a box, outline or label. Outline colors always carry a full
            // alpha byte, so a nonzero check catches them.
            if (esp.evdatra$espBox() != null || state.outlineColor != 0
                    || esp.evdatra$playerLabel() != null) {
                rendered.add(new RenderedTarget(state.entityType, state.x, state.y, state.z));
            }
            // Boxes outside the frustum are skipped.
            AABB box = esp.evdatra$espBox();
            // Only boxes are culled here; labels do their own frustum test in renderLabel.
            if (box != null && cameraFrustum.isVisible(box)) {
                Gizmos.cuboid(box, GizmoStyle.stroke(esp.evdatra$espColor(), 2.5F)).setAlwaysOnTop();
            }
            PlayerLabel label = esp.evdatra$playerLabel();
            if (label != null) {
                renderLabel(label, cameraPos, cameraOrientation, cameraFrustum);
            }
        }
        lastRendered = rendered;
    }

    /**
     * Draws the player label facing the camera: health bar, health numbers and name, stacked upwards from the
     * anchor above the player's head.
     */
    private static void renderLabel(
            PlayerLabel label, Vec3 cameraPos, Quaternionf cameraOrientation, Frustum cameraFrustum) {
        // The anchor point is inflated by one block, so labels just off-screen are dropped but
        // ones near the edge still draw.
        if (!cameraFrustum.isVisible(new AABB(label.anchor(), label.anchor()).inflate(1.0))) {
            return;
        }
        double distance = cameraPos.distanceTo(label.anchor());
        // Scale grows with distance beyond 6 blocks so far labels stay readable.
        float px = 0.025F * (float) Math.max(1.0, distance / 6.0);
        // right and up are the camera's own axes scaled by px. One label unit is px world units
        // and the label always faces the camera.
        var right = cameraOrientation.transform(new Vector3f(1, 0, 0)).mul(px);
        var up = cameraOrientation.transform(new Vector3f(0, 1, 0)).mul(px);
        // Small offset along the camera's forward axis, used for the text.
        var screenForward = cameraOrientation.transform(new Vector3f(0, 0, 1)).mul(px * 0.5f);
        Font font = Minecraft.getInstance().font;
        float row = 0;
        if (label.showBar()) {
            // The bar is 32 units wide. For fill 0.75, split = -16 + 24 = 8, so the colored part
            // spans -16..8 and the dark remainder 8..16.
            float half = 16F;
            float fill = label.maxHealth() <= 0 ? 0
                    : Mth.clamp(label.health() / label.maxHealth(), 0F, 1F);
            int frame = 0xC0000000;
            float split = -half + 2F * half * fill;
            // The frame is drawn as four one-unit strips: bottom, top, left and right around the
            // inner area of rows row+1 to row+3.
            quad(label.anchor(), right, up, null, -half - 1, row, half + 1, row + 1, frame);
            quad(label.anchor(), right, up, null, -half - 1, row + 3, half + 1, row + 4, frame);
            quad(label.anchor(), right, up, null, -half - 1, row + 1, -half, row + 3, frame);
            quad(label.anchor(), right, up, null, half, row + 1, half + 1, row + 3, frame);
            // Empty quads are skipped: no colored part at zero health and no dark remainder at
            // full.
            if (fill > 0) {
                quad(label.anchor(), right, up, null, -half, row + 1, split, row + 3,
                        healthColor(label.health(), label.maxHealth()));
            }
            if (fill < 1) {
                quad(label.anchor(), right, up, null, split, row + 1, half, row + 3, 0x90000000);
            }
            // Rows grow upwards along up: the bar takes 5 units, the numbers 10, and the name sits
            // above both.
            row += 5;
        }
        if (label.showNumbers()) {
            text(label.anchor(), right, up, screenForward, font,
                    healthText(label.health(), label.maxHealth(), label.absorption()), row,
                    healthColor(label.health(), label.maxHealth()), px);
            row += 10;
        }
        if (label.name() != null) {
            text(label.anchor(), right, up, screenForward, font, label.name(), row, 0xFFFFFFFF, px);
        }
    }

    /** Centered text with a translucent dark backing quad behind it. */
    private static void text(Vec3 anchor, Vector3f right, Vector3f up, Vector3f forward, Font font, String text,
            float row, int color, float px) {
        // Half the text width plus one unit of padding on each side of the backing quad.
        float half = font.width(text) / 2F + 1F;
        quad(anchor, right, up, null, -half, row, half, row + 9, 0x90000000);
        // Only the text gets the forward offset; the backing quads pass null and stay on the label
        // plane.
        var world = at(anchor, right, up, forward, 0, row + 9);
        // The text is scaled by px × 16, so it grows with distance in step with the quads.
        Gizmos.billboardText(text, world, TextGizmo.Style.forColorAndCentered(color).withScale(px * 16F))
                .setAlwaysOnTop();
    }

    private static void quad(Vec3 anchor, Vector3f right, Vector3f up, Vector3f forward, float x0, float y0, float x1, float y1,
            int color) {
        Gizmos.rect(at(anchor, right, up, forward, x0, y0), at(anchor, right, up, forward, x1, y0),
                        at(anchor, right, up, forward, x1, y1), at(anchor, right, up, forward, x0, y1),
                        GizmoStyle.fill(color))
                .setAlwaysOnTop();
    }

    /** The world position of label-plane coordinates (x, y), optionally shifted by the forward offset. */
    private static Vec3 at(Vec3 anchor, Vector3f right, Vector3f up, Vector3f forward, float x, float y) {
        double dx = right.x * x + up.x * y;
        double dy = right.y * x + up.y * y;
        double dz = right.z * x + up.z * y;
        if (forward != null) {
            dx += forward.x;
            dy += forward.y;
            dz += forward.z;
        }
        return anchor.add(dx, dy, dz);
    }

    /** Green above half health, yellow above a quarter, red otherwise. */
    public static int healthColor(float health, float maxHealth) {
        float fraction = maxHealth <= 0 ? 0 : health / maxHealth;
        // Thresholds are strict: 10 of 20 gives exactly 0.5 and is yellow, while 5 of 20 gives
        // 0.25 and is red.
        return fraction > 0.5F ? 0xFF55FF55 : fraction > 0.25F ? 0xFFFFFF55 : 0xFFFF5555;
    }

    public static String healthText(float health, float maxHealth, float absorption) {
        // Format: "health/max ❤", plus " +absorption" when there is any.
        String text = number(health) + "/" + number(maxHealth) + " ❤";
        // For health 7.3, max 20 and absorption 4, the result is "7.5/20 ❤ +4".
        return absorption > 0 ? text + " +" + number(absorption) : text;
    }

    /** Rounds to the nearest half; whole numbers print without a decimal. */
    private static String number(float value) {
        // 7.3 × 2 = 14.6 rounds to 15, giving 7.5, while 7.8 × 2 rounds to 16, giving 8.0, which
        // prints as "8".
        float rounded = Math.round(value * 2) / 2F;
        return rounded == (int) rounded ? Integer.toString((int) rounded) : String.format(Locale.ROOT, "%.1f", rounded);
    }

}
