package dev.evdatra.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A display category for point ESP.
 *
 * <p>Each entry owns a built-in colour, a default style and a vanilla mob set. {@linkplain #id} is the
 * persisted form.
 */
public enum MobEspGroup {
	PLAYERS(0xFFFFFFFF, "player"),
	ANIMALS(0xFF55FF55,
			"allay", "armadillo", "bat", "camel", "cat", "chicken", "cow", "donkey", "fox", "frog",
			"happy_ghast", "horse", "mooshroom", "mule", "ocelot", "parrot", "pig", "rabbit",
			"sheep", "skeleton_horse", "sniffer", "strider", "sulfur_cube"
	),
	AQUATIC(0xFF5555FF,
			"axolotl", "cod", "dolphin", "glow_squid", "nautilus", "pufferfish", "salmon",
			"squid", "tadpole", "tropical_fish", "turtle"
	),
	NEUTRAL(0xFFFFFF55,
			"bee", "goat", "llama", "panda", "polar_bear", "trader_llama", "wolf"
	),
	VILLAGERS(0xFFAAAAAA, "villager", "wandering_trader", "iron_golem", "snow_golem", "copper_golem"),
	OVERWORLD_ENEMIES(0xFFFF5555,
			"bogged", "breeze", "camel_husk", "cave_spider", "creaking", "creeper", "drowned",
			"elder_guardian", "giant", "guardian", "husk", "parched", "phantom", "silverfish",
			"skeleton", "slime", "spider", "stray", "warden", "zombie", "zombie_horse",
			"zombie_nautilus", "zombie_villager"
	),
	ILLAGERS(0xFF00FFFF, "evoker", "illusioner", "pillager", "ravager", "vex", "vindicator", "witch"),
	NETHER_ENEMIES(0xFFFFAA00,
			"blaze", "ghast", "hoglin", "magma_cube", "piglin", "piglin_brute", "wither",
			"wither_skeleton", "zoglin", "zombified_piglin"
	),
	END(0xFFFF55FF, "ender_dragon", "enderman", "endermite", "shulker"),
	/**
	 * Lists no mobs; entities reach OTHER only through fallback.
	 */
	OTHER(0xFFAAAAAA),
	/**
	 * No mob list, so this resolves to the three-argument constructor with an empty varargs array.
	 */
	OBJECTS(0xFFFF8800, XRayConfig.EspStyle.BOX);

	/** Stable configuration key: the lowercased enum name. */
	public final String id = name().toLowerCase(Locale.ROOT);

	/** Built-in colour for this group. */
	public final int defaultColor;

	/** Built-in style for this group; {@code OUTLINE} unless given explicitly. */
	public final XRayConfig.EspStyle defaultStyle;

	private final String[] vanillaMobs;

	private static final Map<String, MobEspGroup> VANILLA = new HashMap<>();

	static {
		// Enum constants are built before this block runs, so every vanillaMobs array is already
		// set.
		for (MobEspGroup group : values()) {
			for (String mob : group.vanillaMobs) {
				// Keys carry the "minecraft:" namespace, so lookups need full ids: "minecraft:pig"
				// matches, "pig" does not. A mob listed in two groups fails class initialization.
				if (VANILLA.put("minecraft:" + mob, group) != null) {
					throw new IllegalStateException("Duplicate ESP group entry: " + mob);
				}
			}
		}
	}

	MobEspGroup(int defaultColor, String... vanillaMobs) {
		this(defaultColor, XRayConfig.EspStyle.OUTLINE, vanillaMobs);
	}

	MobEspGroup(int defaultColor, XRayConfig.EspStyle defaultStyle, String... vanillaMobs) {
		this.defaultColor = defaultColor;
		this.defaultStyle = defaultStyle;
		this.vanillaMobs = vanillaMobs;
	}

	public String translationKey() {
		return "esp_group.evdatra." + id;
	}

	/** {@code null} only means "not listed here"; unlisted entities can still use {@link #fallback}. */
	public static MobEspGroup explicit(String entityTypeId) {
		return VANILLA.get(entityTypeId);
	}

	public static MobEspGroup of(String entityTypeId, String spawnCategory) {
		// An explicit listing overrides the spawn category; for example, "minecraft:wolf" stays
		// NEUTRAL whatever category it reports.
		MobEspGroup explicit = VANILLA.get(entityTypeId);
		return explicit != null ? explicit : fallback(spawnCategory);
	}

	/** Picks a group from the spawn category: monsters are enemies, creatures animals, water mobs aquatic, the rest other. */
	public static MobEspGroup fallback(String spawnCategory) {
		// A null category becomes "" and falls to OTHER; lowercasing lets "MONSTER" match too.
		return switch (spawnCategory == null ? "" : spawnCategory.toLowerCase(Locale.ROOT)) {
			case "monster" -> OVERWORLD_ENEMIES;
			case "creature", "ambient" -> ANIMALS;
			case "water_creature", "water_ambient", "underground_water_creature", "axolotls" -> AQUATIC;
			default -> OTHER;
		};
	}

	/** Returns {@code null} for an unknown id. */
	public static MobEspGroup byId(String id) {
		for (MobEspGroup group : values()) {
			// Exact, case-sensitive match; a null id matches nothing.
			if (group.id.equals(id)) return group;
		}
		return null;
	}
}
