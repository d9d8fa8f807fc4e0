package dev.evdatra.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.util.Mth;

/**
 * Fields may hold nulls or out-of-range values after loading. sanitize() repairs them, and the
 * migrate methods convert older layouts.
 */
public final class XRayConfig {
    /** Fixed preset slot count. */
    public static final int PRESET_COUNT = 3;
    /** Longest accepted preset name. */
    public static final int MAX_PRESET_NAME_LENGTH = 32;

    public boolean enabled = false;
    public boolean caveFind = false;
    public boolean fullbright = false;
    /**
     * sanitize() resets a non-finite value to 0.15 and clamps it to 0..0.8.
     */
    public float terrainOpacity = 0.15F;
    public boolean wireframe = false;
    /**
     * sanitize() resets a non-finite value to 1.0 and clamps it to 0.1..1.0.
     */
    public float wireframeOpacity = 1.0F;
    public HideMobs hideMobs = HideMobs.OFF;
    public boolean showWater = true;
    public boolean showLava = true;
    public boolean shaderOpacityPatch = false;
    public boolean updateCheckEnabled = true;

    public boolean highlightEnabled = false;
    public boolean tracersEnabled = false;
    public boolean groupVeins = true;
    /**
     * ARGB. sanitize() forces the alpha to opaque.
     */
    public int highlightColor = 0xFFFF00FF;
    public Map<String, Integer> highlightBlockColors = new LinkedHashMap<>();

    /** Range step and smallest nonzero range; 0 means the render-distance cap. */
    public static final int RANGE_STEP_BLOCKS = 8;
    /** Largest accepted range override. */
    public static final int MAX_RANGE_BLOCKS = 512;
    /** Optional cap for highlight evaluation; 0 means render distance. */
    public int highlightRangeBlocks = 0;
    /** Legacy chunk-based range, migrated to {@link #highlightRangeBlocks}. */
    public Integer highlightRangeChunks;
    public Set<String> highlightBlocks = new LinkedHashSet<>();

    public boolean structureFinderEnabled = false;
    public boolean structureTracersEnabled = false;
    public Set<String> structures = new LinkedHashSet<>();

    public Map<String, MobEspSettings> mobEsp = new LinkedHashMap<>();
    public Map<String, MobEspSettings> itemEsp = new LinkedHashMap<>();

    /** Dropped-item entity id covered by the Objects group's ESP. */
    public static final String ITEM_ENTITY = "minecraft:item";
    /** Shared on/off for player and mob ESP; item ESP does not honor it. */
    public boolean mobEspEnabled = true;
    public boolean mobEspTracersEnabled = true;
    public boolean playerEspName = true;
    public HealthDisplay playerEspHealth = HealthDisplay.BAR;
    /** Optional cap for player/mob ESP; 0 means render distance. */
    public int mobEspRangeBlocks = 0;
    public boolean mobEspFullViewDistance = false;
    /**
     * sanitize() rebuilds this map with exactly one entry per MobEspGroup id, in enum order.
     */
    public Map<String, MobEspGroupSettings> mobEspGroups = createDefaultEspGroups();

    /** Index of the preset applied while enabled, in 0..{@link #PRESET_COUNT}-1. */
    public int activePreset = 0;
    /**
     * After sanitize() this list always holds exactly PRESET_COUNT entries, and list index i is
     * slot i.
     */
    public List<XRayPreset> presets = createDefaultPresets();

    /**
     * Pre-preset visible blocks, read only from older config files so upgrading
     * users keep their selection. Nulled after migration.
     */
    public Set<String> visibleBlocks;

    /** Color that legacy enabled mob ESP entries were drawn with. */
    public static final int LEGACY_ESP_COLOR = 0xFF00FFFF;

    // --- preset helpers --------------------------------------------------

    public static XRayPreset createDefaultPreset(int index) {
        return switch (index) {
            case 0 -> new XRayPreset("Preset 1", defaultPreset1Blocks());
            case 1 -> new XRayPreset("Preset 2", new LinkedHashSet<>());
            case 2 -> new XRayPreset("Preset 3", new LinkedHashSet<>());
            // Only indices 0..PRESET_COUNT-1 have defaults. Callers coerce out-of-range indices
            // before calling.
            default -> throw new IllegalArgumentException("Invalid preset index: " + index);
        };
    }

    public static List<XRayPreset> createDefaultPresets() {
        List<XRayPreset> result = new ArrayList<>(PRESET_COUNT);
        for (int i = 0; i < PRESET_COUNT; i++) {
            result.add(createDefaultPreset(i));
        }
        return result;
    }

    /**
     * Preset 1 ships with vanilla mining/loot targets: each ore in its stone
     * and deepslate variant, plus nether ores and loot containers.
     */
    public static Set<String> defaultPreset1Blocks() {
        Set<String> ids = new LinkedHashSet<>();
        // Each ore adds two ids, e.g. "minecraft:iron_ore" and "minecraft:deepslate_iron_ore",
        // giving 16 ore ids plus the 10 below.
        for (String ore : new String[]{
                "coal", "iron", "copper", "gold", "redstone",
                "lapis", "diamond", "emerald"}) {
            ids.add("minecraft:" + ore + "_ore");
            ids.add("minecraft:deepslate_" + ore + "_ore");
        }
        for (String block : new String[]{
                "nether_gold_ore", "nether_quartz_ore", "ancient_debris",
                "chest", "trapped_chest", "ender_chest", "barrel",
                "spawner", "trial_spawner", "vault"}) {
            ids.add("minecraft:" + block);
        }
        return ids;
    }

    public static Map<String, MobEspGroupSettings> createDefaultEspGroups() {
        Map<String, MobEspGroupSettings> groups = new LinkedHashMap<>();
        for (MobEspGroup group : MobEspGroup.values()) {
            groups.put(group.id, new MobEspGroupSettings(group));
        }
        return groups;
    }

    public MobEspGroupSettings espGroup(MobEspGroup group) {
        if (mobEspGroups == null) {
            // A null map is rebuilt, and a missing group entry is created and stored, so reading a
            // group's defaults can change the config.
            mobEspGroups = createDefaultEspGroups();
        }
        return mobEspGroups.computeIfAbsent(group.id, ignored -> new MobEspGroupSettings(group));
    }

    /** @return the ESP render spec for an entity, or null when it is not tracked */
    public ResolvedEsp resolveEsp(String entityId, MobEspGroup group) {
        MobEspGroupSettings defaults = espGroup(group);
        MobEspSettings own = mobEsp == null ? null : mobEsp.get(entityId);
        // Each override field falls back to the group on its own, so an entity can override only
        // its color and inherit everything else.
        boolean enabled = own != null && own.enabled != null ? own.enabled : defaults.enabled;
        if (!enabled) {
            return null;
        }
        EspStyle style = own != null && own.style != null ? own.style : defaults.style;
        int color = own != null && own.color != null ? own.color : defaults.color;
        boolean tracer = own != null && own.tracer != null ? own.tracer : defaults.tracer;
        // The alpha is forced here, so an override stored without alpha still draws opaque.
        return new ResolvedEsp(style == null ? EspStyle.OUTLINE : style,
                color | 0xFF000000, tracer);
    }

    public boolean espEnabled(String entityId, MobEspGroup group) {
        // Unlike resolveEsp, these read mobEsp without a null check and rely on sanitize() having
        // replaced a null map.
        MobEspSettings own = mobEsp.get(entityId);
        return own != null && own.enabled != null ? own.enabled : espGroup(group).enabled;
    }

    public EspStyle espStyle(String entityId, MobEspGroup group) {
        MobEspSettings own = mobEsp.get(entityId);
        return own != null && own.style != null ? own.style : espGroup(group).style;
    }

    public boolean espTracer(String entityId, MobEspGroup group) {
        MobEspSettings own = mobEsp.get(entityId);
        return own != null && own.tracer != null ? own.tracer : espGroup(group).tracer;
    }

    public int espColor(String entityId, MobEspGroup group) {
        MobEspSettings own = mobEsp.get(entityId);
        return (own != null && own.color != null ? own.color : espGroup(group).color) | 0xFF000000;
    }

    /**
     * Item ESP rendering is independent of {@link #mobEspEnabled}: it follows
     * the Objects group's defaults and per-item overrides only.
     *
     * @return the item ESP render spec, or null when this item is not tracked
     */
    public ResolvedEsp resolveItemEsp(String itemId) {
        if (!itemEspEnabled(itemId)) {
            return null;
        }
        return new ResolvedEsp(itemEspStyle(itemId), itemEspColor(itemId), itemEspTracer(itemId));
    }

    public boolean itemEspEnabled(String itemId) {
        MobEspSettings own = itemEsp.get(itemId);
        // Item defaults chain first through any "minecraft:item" entity override, then through the
        // Objects group.
        return own != null && own.enabled != null ? own.enabled : espEnabled(ITEM_ENTITY, MobEspGroup.OBJECTS);
    }

    public EspStyle itemEspStyle(String itemId) {
        MobEspSettings own = itemEsp.get(itemId);
        EspStyle style = own != null && own.style != null ? own.style : espStyle(ITEM_ENTITY, MobEspGroup.OBJECTS);
        return style == null ? EspStyle.OUTLINE : style;
    }

    public boolean itemEspTracer(String itemId) {
        MobEspSettings own = itemEsp.get(itemId);
        return own != null && own.tracer != null ? own.tracer : espTracer(ITEM_ENTITY, MobEspGroup.OBJECTS);
    }

    public int itemEspColor(String itemId) {
        MobEspSettings own = itemEsp.get(itemId);
        // Only the item's own color needs the alpha here, because espColor already forces it.
        return own != null && own.color != null ? own.color | 0xFF000000 : espColor(ITEM_ENTITY, MobEspGroup.OBJECTS);
    }

    /**
     * Removes per-entity overrides matched by {@code inGroup} so entities
     * follow their group's defaults again.
     *
     * @return how many overrides were cleared
     */
    public int clearEspOverrides(Predicate<String> inGroup) {
        int before = mobEsp.size();
        // Only entity overrides are cleared. Per-item overrides in itemEsp are untouched.
        mobEsp.entrySet().removeIf(entry -> inGroup.test(entry.getKey()));
        return before - mobEsp.size();
    }

    public void migrateLegacyMobEsp() {
        // All group settings are replaced with defaults, discarding any saved group values.
        mobEspGroups = createDefaultEspGroups();
        if (mobEsp == null) {
            return;
        }
        mobEsp.values().removeIf(Objects::isNull);
        for (MobEspSettings setting : mobEsp.values()) {
            // Legacy entries that were explicitly enabled become full overrides. Style and color
            // are pinned so they keep drawing as before.
            if (Boolean.TRUE.equals(setting.enabled)) {
                if (setting.style == null) {
                    setting.style = EspStyle.OUTLINE;
                }
                if (setting.color == null) {
                    // Keep the color legacy enabled entries were drawn with.
                    setting.color = LEGACY_ESP_COLOR;
                }
                continue;
            }
            // Legacy entries that were not enabled stop forcing a state and inherit the group's
            // enabled flag.
            setting.enabled = null;
            // An outline in the legacy color matches the old default look. It is dropped so the
            // group's style and color apply. The tracer field is kept.
            if (setting.style == EspStyle.OUTLINE
                    && (setting.color == null || (setting.color | 0xFF000000) == LEGACY_ESP_COLOR)) {
                setting.style = null;
                setting.color = null;
            }
        }
        // Entries left with no field set carry no override and are removed.
        mobEsp.values().removeIf(MobEspSettings::isEmpty);
    }

    public int highlightColor(String blockId) {
        Integer own = highlightBlockColors.get(blockId);
        return (own != null ? own : highlightColor) | 0xFF000000;
    }

    // --- active visible-set -----------------------------------------------

    /** @return the preset currently applied by the X-Ray culling logic */
    public XRayPreset getActivePreset() {
        // As a side effect this repairs the stored index. It assumes presets already holds
        // PRESET_COUNT entries.
        if (activePreset < 0 || activePreset >= PRESET_COUNT) {
            activePreset = 0; // repair an out-of-range selection
        }
        return presets.get(activePreset);
    }

    /**
     * Raw entries (plain ids or {@code #} tags) of the active preset.
     */
    public Set<String> getActiveVisibleBlocks() {
        // Returns the preset's live set, so edits change the preset itself.
        return getActivePreset().visibleBlocks;
    }

    // --- highlight distance resolution ------------------------------------

    /** @return the blocks-radius the highlight overlay actually uses */
    public int getHighlightRangeBlocks(int renderDistance) {
        // Render distance is in chunks; 16 blocks per chunk. 12 chunks gives 192 blocks, and the
        // result is never below 16.
        int maximum = Math.max(1, renderDistance) * 16;
        return highlightRangeBlocks == 0
                ? maximum
                : Mth.clamp(highlightRangeBlocks, 1, maximum);
    }

    /** @return whether the distance override narrows the render-distance pass */
    public boolean highlightRangeLimited(int renderDistance) {
        // A 64-block override at render distance 8 (128 blocks) gives true. A range of 0 never
        // limits.
        return highlightRangeBlocks > 0
                && highlightRangeBlocks < Math.max(1, renderDistance) * 16;
    }

    /** @return whether a player/mob ESP candidate is inside the configured cap */
    public boolean inEspRange(double distanceSquared) {
        return mobEspRangeBlocks <= 0
                || distanceSquared <= (double) mobEspRangeBlocks * mobEspRangeBlocks;
    }

    /**
     * Selects a preset slot; out-of-range indices coerce to the first preset.
     *
     * @return true if the applied selection changed
     */
    public boolean setActivePreset(int index) {
        int valid = index >= 0 && index < PRESET_COUNT ? index : 0;
        if (activePreset == valid) {
            return false;
        }
        activePreset = valid;
        return true;
    }

    /** Cycles to the next preset; an out-of-range selection resets to the first.
     * @return the newly active preset index */
    public int cycleActivePreset() {
        // Wraps around: slot 2 goes to 0.
        activePreset = activePreset >= 0 && activePreset < PRESET_COUNT ? (activePreset + 1) % PRESET_COUNT : 0;
        return activePreset;
    }

    /** Restores one preset slot to its name and visible-block defaults. */
    public void resetPreset(int index) {
        if (index < 0 || index >= PRESET_COUNT) {
            index = 0;
        }
        // The list must already have this slot, because set() does not grow it.
        presets.set(index, createDefaultPreset(index));
    }

    /**
     * Migrates the single visible-block set of older configs: it becomes
     * preset 1's content (or preset 1's defaults when absent) and the other
     * slots are reset.
     */
    public void migrateLegacyVisibleBlocks(Set<String> legacyBlocks) {
        // All slots are reset before slot 0 is overwritten. The legacy set is copied so the preset
        // does not share the caller's set.
        presets = createDefaultPresets();
        presets.set(0, new XRayPreset("Preset 1",
                legacyBlocks == null ? defaultPreset1Blocks() : new LinkedHashSet<>(legacyBlocks)));
        activePreset = 0;
        visibleBlocks = null;
    }

    // --- sanitization -------------------------------------------------------

    public void sanitize() {
        if (mobEsp == null) {
            mobEsp = new LinkedHashMap<>();
        }
        mobEsp.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
        // Null keys and values are removed first, then colors get their alpha, then entries left
        // empty are dropped.
        mobEsp.values().forEach(MobEspSettings::sanitize);
        mobEsp.values().removeIf(MobEspSettings::isEmpty);
        if (itemEsp == null) {
            itemEsp = new LinkedHashMap<>();
        }
        itemEsp.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
        itemEsp.values().forEach(MobEspSettings::sanitize);
        itemEsp.values().removeIf(MobEspSettings::isEmpty);
        if (mobEspGroups == null) {
            mobEspGroups = new LinkedHashMap<>();
        }
        // Saved settings objects are reused, and missing groups get fresh defaults. Keys that
        // match no group id are dropped.
        Map<String, MobEspGroupSettings> groups = new LinkedHashMap<>();
        for (MobEspGroup group : MobEspGroup.values()) {
            MobEspGroupSettings setting = mobEspGroups.get(group.id);
            if (setting == null) {
                setting = new MobEspGroupSettings(group);
            }
            setting.sanitize();
            groups.put(group.id, setting);
        }
        mobEspGroups = groups;
        if (highlightBlocks == null) {
            highlightBlocks = new LinkedHashSet<>();
        }
        highlightBlocks.remove(null);
        if (structures == null) {
            structures = new LinkedHashSet<>();
        }
        structures.remove(null);
        highlightColor |= 0xFF000000;
        if (highlightBlockColors == null) {
            highlightBlockColors = new LinkedHashMap<>();
        }
        highlightBlockColors.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
        // Colors are always stored fully opaque.
        highlightBlockColors.replaceAll((id, color) -> color | 0xFF000000);
        if (highlightRangeChunks != null) {
            // A legacy chunk range is converted only when no block range is set. 4 chunks gives 64
            // blocks, and the count is capped at 32 chunks (512 blocks).
            if (highlightRangeChunks > 0 && highlightRangeBlocks == 0) {
                highlightRangeBlocks = Math.min(highlightRangeChunks, 32) * 16;
            }
            highlightRangeChunks = null;
        }
        if (playerEspHealth == null) {
            playerEspHealth = HealthDisplay.BAR;
        }
        if (hideMobs == null) {
            hideMobs = HideMobs.OFF;
        }
        // This runs after the chunk conversion, so a converted value is clamped as well.
        highlightRangeBlocks = sanitizeRange(highlightRangeBlocks);
        mobEspRangeBlocks = sanitizeRange(mobEspRangeBlocks);
        if (!Float.isFinite(terrainOpacity)) {
            terrainOpacity = 0.15F;
        }
        // The finiteness check must come first, because a non-finite value would otherwise reach
        // the clamp.
        terrainOpacity = Mth.clamp(terrainOpacity, 0F, 0.8F);
        if (!Float.isFinite(wireframeOpacity)) {
            wireframeOpacity = 1.0F;
        }
        wireframeOpacity = Mth.clamp(wireframeOpacity, 0.1F, 1.0F);
        // An out-of-range selection falls back to the first preset.
        if (activePreset < 0 || activePreset >= PRESET_COUNT) {
            activePreset = 0;
        }
        List<XRayPreset> repaired = new ArrayList<>(PRESET_COUNT);
        for (int i = 0; i < PRESET_COUNT; i++) {
            // Missing or null slots are replaced with defaults. List entries beyond PRESET_COUNT
            // are dropped.
            XRayPreset preset = presets != null && i < presets.size() ? presets.get(i) : null;
            if (preset == null) {
                preset = createDefaultPreset(i);
            }
            preset.sanitize(i);
            repaired.add(preset);
        }
        presets = repaired;
        // The legacy set never stays alongside the presets.
        visibleBlocks = null;
    }

    private static int sanitizeRange(int blocks) {
        // Zero or negative means the render distance. 1..7 is raised to 8 and anything above 512
        // is capped. Values are not rounded to the step.
        return blocks <= 0
                ? 0
                : Mth.clamp(blocks, RANGE_STEP_BLOCKS, MAX_RANGE_BLOCKS);
    }

    // --- nested types ------------------------------------------------------

    public enum EspStyle {
        OUTLINE,
        BOX
    }

    /** How a player's health is shown by the ESP. */
    public enum HealthDisplay {
        OFF,
        NUMBERS,
        BAR,
        BOTH;

        public boolean numbers() {
            return this == NUMBERS || this == BOTH;
        }

        public boolean bar() {
            return this == BAR || this == BOTH;
        }

        /** Cycles OFF, NUMBERS, BAR and BOTH. */
        public HealthDisplay next() {
            // Follows declaration order and wraps from BOTH back to OFF, so reordering the
            // constants changes the cycle.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /** Which mobs are hidden from rendering. */
    public enum HideMobs {
        OFF,
        WALLS,
        ALL;

        /** Cycles OFF, WALLS and ALL in declaration order. */
        public HideMobs next() {
            return values()[(ordinal() + 1) % values().length];
        }

        /** Translation key of the mode's name. */
        public String key() {
            return "option.evdatra.hide_mobs." + name().toLowerCase(Locale.ROOT);
        }
    }

    /** Final per-entity ESP render settings after group defaults are applied. */
    public record ResolvedEsp(EspStyle style, int color, boolean tracer) {
    }

    public static final class MobEspSettings {
        /** Null means inherit the entity's group instead of a default value. */
        public Boolean enabled;
        public EspStyle style;
        public Integer color;
        public Boolean tracer;

        /**
         * An empty override contributes nothing to resolution.
         */
        public boolean isEmpty() {
            return enabled == null && style == null && color == null && tracer == null;
        }

        public void sanitize() {
            if (color != null) {
                // Colors are stored with full alpha.
                color |= 0xFF000000;
            }
        }
    }

    /** Saved defaults for one entity group; style and color are always explicit. */
    public static final class MobEspGroupSettings {
        public boolean enabled = false;
        public EspStyle style = EspStyle.OUTLINE;
        /**
         * Settings built by the no-argument constructor start with OTHER's color and OUTLINE.
         */
        public int color = MobEspGroup.OTHER.defaultColor;
        public boolean tracer = false;

        public MobEspGroupSettings() {
        }

        public MobEspGroupSettings(MobEspGroup group) {
            style = group.defaultStyle;
            color = group.defaultColor;
        }

        public void sanitize() {
            if (style == null) {
                style = EspStyle.OUTLINE;
            }
            color |= 0xFF000000;
        }
    }

    /**
     * One named block selection, an entry of {@link #presets}.
     */
    public static final class XRayPreset {
        public String name;
        public Set<String> visibleBlocks;

        public XRayPreset() {
        }

        public XRayPreset(String name, Set<String> visibleBlocks) {
            this.name = name;
            this.visibleBlocks = visibleBlocks;
        }

        private void sanitize(int index) {
            if (name == null || name.trim().isEmpty()) {
                // Blank names become the slot's default, e.g. slot 0 gives "Preset 1".
                name = "Preset " + (index + 1);
            } else {
                name = name.trim();
                if (name.length() > MAX_PRESET_NAME_LENGTH) {
                    // Truncation happens after trimming, keeping the first 32 characters.
                    name = name.substring(0, MAX_PRESET_NAME_LENGTH);
                }
            }
            if (visibleBlocks == null) {
                // A fresh default set, never shared with another preset.
                visibleBlocks = createDefaultPreset(index).visibleBlocks;
            } else {
                // Entries stay raw: plain ids and "#tag" selections both survive.
                visibleBlocks.remove(null);
            }
        }
    }
}
