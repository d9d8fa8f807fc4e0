/*
 * Holds the current x-ray settings as an immutable snapshot in a volatile field, alongside flags
 * for support, wireframe availability and faint rendering, and answers render-time questions from
 * them: which blocks are selected, whether terrain, faint models, fluids or mobs are hidden, how
 * alpha is scaled and whether a face borders cave space. publish replaces the snapshot from the
 * config; meshEquals and onlyPresetChanged compare snapshots so the rebuild controller can choose
 * between a targeted and a full rebuild. Cave detection runs from caveBlock through caveFace and
 * caveSpace down to openForCave and covered. Every public query except opacity returns false or
 * neutral when supported is false.
 */
package dev.evdatra.render;

import dev.evdatra.XRayClient;
import dev.evdatra.config.BlockSelection;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class XRayState {
    /**
     * Replaced as a whole, never changed in place; visible holds the resolved set of blocks kept
     * visible.
     */
    public record Snapshot(
            boolean enabled,
            boolean caveFind,
            float opacity,
            boolean water,
            boolean lava,
            Set<Block> visible,
            boolean wireframe,
            float wireframeOpacity) {
        public boolean selected(BlockState state) {
            return visible.contains(state.getBlock());
        }

        /**
         * Either mode counts as active, so cave finding alone also makes enabled true.
         */
        public boolean active() {
            return enabled || caveFind;
        }
    }

    /**
     * Used until the first publish: both modes off, opacity 0.15, water and lava shown, wireframe
     * opacity 1.0.
     */
    private static volatile Snapshot current = new Snapshot(false, false, 0.15f, true, true, Set.of(), false, 1.0f);
    private static volatile boolean wireframeUnavailable;
    private static volatile boolean supported = true;
    private static volatile boolean faintUnsupported;
    private static volatile boolean faintEncoded;

    /**
     * Wireframe opacity is capped just under 1.0, so 1.0 and any higher value clamp to the same
     * number.
     */
    private static final float MAX_LINE_OPACITY = 0.99607843f;
    /**
     * Sky light at or below this level lets a block count as cave space.
     */
    public static final int CAVE_SKY_LIGHT = 7;

    public static Snapshot get() {
        return current;
    }

    public static boolean meshEquals(final Snapshot a, final Snapshot b) {
        // Two inactive snapshots always count as equal, whatever else differs.
        if (!a.active() && !b.active()) {
            return true;
        }

        if (a.enabled() != b.enabled() || a.caveFind() != b.caveFind() || a.water() != b.water() || a.lava() != b.lava() || a.wireframe() != b.wireframe()) {
            return false;
        }

        // The visible set matters only in x-ray mode; cave finding alone ignores it.
        if (a.enabled() && !a.visible().equals(b.visible())) {
            return false;
        }

        // Only the opacity that actually reaches the mesh is compared; for example wireframe
        // opacities 1.0 and 0.999 clamp to the same cap and count as equal.
        boolean lines = a.wireframe() && !wireframeUnavailable && !faintUnsupported;

        return lines
                ? Math.min(a.wireframeOpacity(), MAX_LINE_OPACITY) == Math.min(b.wireframeOpacity(), MAX_LINE_OPACITY)
                : a.opacity() == b.opacity();
    }

    /**
     * True when both snapshots are enabled, their visible sets differ, and they would be
     * mesh-equal if b had a's visible set; that substitution isolates the preset change.
     */
    public static boolean onlyPresetChanged(final Snapshot a, final Snapshot b) {
        return a.enabled()
                && b.enabled()
                && !a.visible().equals(b.visible())
                && meshEquals(a, new Snapshot(b.enabled(), b.caveFind(), b.opacity(), b.water(), b.lava(), a.visible(), b.wireframe(), b.wireframeOpacity()));
    }

    public static boolean enabled() {
        return supported && current.active();
    }

    public static boolean caveFind() {
        return supported && current.caveFind();
    }

    public static boolean selected(final BlockState state) {
        return supported && current.enabled() && current.selected(state);
    }

    /**
     * Returns false only when the neighbour across the face is a selected block; a null face
     * always returns true.
     */
    public static boolean keepCulledFace(final BlockGetter level, final BlockPos pos, final Direction face) {
        return face == null || !selected(level.getBlockState(pos.relative(face)));
    }

    public static float opacity() {
        return current.opacity();
    }

    public static boolean hideTerrain() {
        // Terrain is hidden whenever faint rendering is unsupported, or when opacity is zero
        // outside wireframe mode.
        return enabled() && (faintUnsupported || (current.opacity() <= 0.0f && !wireframe()));
    }

    public static boolean hideFaintModels() {
        return enabled() && (current.opacity() <= 0.0f || faintUnsupported);
    }

    public static boolean wireframe() {
        // The effective wireframe state: requested, and neither blocked by unavailability nor by
        // unsupported faint rendering.
        return enabled() && current.wireframe() && !wireframeUnavailable && !faintUnsupported;
    }

    public static void setWireframeUnavailable(final boolean value) {
        wireframeUnavailable = value;
    }

    public static boolean wireframeUnavailable() {
        return wireframeUnavailable;
    }

    public static float terrainOpacity() {
        // Uses the capped wireframe opacity while wireframe is effective, otherwise the terrain
        // opacity.
        return wireframe() ? Math.min(current.wireframeOpacity(), MAX_LINE_OPACITY) : current.opacity();
    }

    public static int terrainAlpha(final int argb) {
        // Scales only the alpha byte; for example alpha 255 at opacity 0.5 gives round(127.5) =
        // 128, while the RGB bits pass through unchanged.
        return (argb & 0x00FF_FFFF) | (Math.round((argb >>> 24) * terrainOpacity()) << 24);
    }

    public static boolean faintUnsupported() {
        return faintUnsupported;
    }

    public static void setFaintUnsupported(final boolean value) {
        faintUnsupported = value;
    }

    public static boolean faintEncoded() {
        return faintEncoded;
    }

    public static void setFaintEncoded(final boolean value) {
        faintEncoded = value;
    }

    public static void setSupported(final boolean value) {
        supported = value;
    }

    public static boolean supported() {
        return supported;
    }

    public static boolean hideMob(final Entity entity) {
        // Only Mob instances can be hidden, and only while x-ray is enabled; WALLS defers to
        // MobOcclusion.
        if (!enabled() || !(entity instanceof Mob)) {
            return false;
        }

        return switch (XRayConfigManager.get().hideMobs) {
            case OFF -> false;
            case WALLS -> MobOcclusion.occluded(entity);
            case ALL -> true;
        };
    }

    public static boolean hideFluid(final FluidState fluid) {
        return enabled() && ((fluid.is(FluidTags.WATER) && !current.water()) || (fluid.is(FluidTags.LAVA) && !current.lava()));
    }

    public static int alpha(final int argb) {
        // Unlike terrainAlpha, always scales by the plain terrain opacity, even in wireframe mode.
        return (argb & 0x00FF_FFFF) | (Math.round((argb >>> 24) * current.opacity()) << 24);
    }

    public static boolean caveFace(final BlockAndLightGetter level, final BlockPos pos, final Direction face) {
        if (face == null || !caveFind()) {
            return false;
        }

        var neighbor = pos.relative(face);
        // Limits the upward scan to the top of the section above; for example y 70 is in section
        // 4, section 5 starts at 80, so maxY is 95.
        var maxY = SectionPos.sectionToBlockCoord(SectionPos.blockToSectionCoord(pos.getY()) + 1) + 15;

        // Neighbours already recorded by CavePocket do not count as cave faces.
        return caveSpace(level, neighbor, maxY) && !CavePocket.contains(neighbor);
    }

    public static boolean caveSpace(final BlockAndLightGetter level, final BlockPos pos, final int maxY) {
        var state = level.getBlockState(pos);

        // Solid full-collision blocks are never cave space.
        if (!openForCave(level, pos, state)) {
            return false;
        }

        int sky = level.getBrightness(LightLayer.SKY, pos);
        if (sky > CAVE_SKY_LIGHT) {
            return false;
        }

        // A dry block with no sky light is cave space at once; otherwise the column above must
        // prove it is covered.
        if (sky == 0 && state.getFluidState().isEmpty()) {
            return true;
        }

        return covered(level, pos, maxY);
    }

    public static boolean openForCave(final BlockGetter level, final BlockPos pos, final BlockState state) {
        return state.isAir() || !state.isCollisionShapeFullBlock(level, pos);
    }

    /**
     * Walks upward from the block above pos: a dry occluding full block or a dry block with zero
     * sky light means covered, full sky light 15 means open sky, and reaching maxY without either
     * means not covered.
     */
    private static boolean covered(final BlockAndLightGetter level, final BlockPos pos, final int maxY) {
        var above = pos.mutable();

        for (int y = pos.getY() + 1; y <= maxY; y++) {
            above.setY(y);
            var state = level.getBlockState(above);
            var fluid = !state.getFluidState().isEmpty();

            if (!fluid && state.canOcclude() && state.isCollisionShapeFullBlock(level, above)) {
                return true;
            }

            int sky = level.getBrightness(LightLayer.SKY, above);
            if (sky >= 15) {
                return false;
            }

            if (!fluid && sky == 0) {
                return true;
            }
        }

        return false;
    }

    public static boolean caveBlock(final BlockAndLightGetter level, final BlockPos pos) {
        if (!caveFind()) {
            return false;
        }

        // Any one of the six faces touching cave space is enough.
        for (var face : Direction.values()) {
            if (caveFace(level, pos, face)) {
                return true;
            }
        }

        return false;
    }

    public static void publish(final XRayConfig config) {
        // sanitize runs first so the snapshot is built from corrected config values; unknown block
        // IDs are logged and skipped.
        config.sanitize();
        var blocks = BlockSelection.resolve(
                config.getActiveVisibleBlocks(),
                id -> XRayClient.LOGGER.warn("[XRay] Ignoring unknown block ID: {}", id));

        // One volatile write swaps the whole snapshot, so readers see either all old or all new
        // values.
        current = new Snapshot(
                config.enabled,
                config.caveFind,
                config.terrainOpacity,
                config.showWater,
                config.showLava,
                Set.copyOf(blocks),
                config.wireframe,
                config.wireframeOpacity);
    }

    public static boolean tagsChanged(final XRayConfig config) {
        var entries = config.getActiveVisibleBlocks();
        // Only configs that use tags can change without user input; the fresh resolution passes no
        // warning callback and is compared with the published set.
        return BlockSelection.hasTags(entries) && !BlockSelection.resolve(entries, null).equals(current.visible());
    }

}
