// Stand-in for Minecraft 26.x: an entity kind, with its spawn category, size and factory. Every
// vanilla mob of the mod's ESP groups is registered, plus players, dropped items and some objects.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /** Creates an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    // Width and height in blocks; types not listed are 0.6 x 1.8.
    private static final Map<String, float[]> SIZES = sizes(
            "player 0.6 1.8", "item 0.25 0.25", "experience_orb 0.5 0.5", "arrow 0.5 0.5", "marker 0 0",
            "minecart 0.98 0.7", "tnt 0.98 0.98", "item_frame 0.5 0.5", "armor_stand 0.5 1.975",
            "mannequin 0.6 1.8", "chicken 0.4 0.7", "pig 0.9 0.9", "cow 0.9 1.4", "mooshroom 0.9 1.4",
            "sheep 0.9 1.3", "wolf 0.6 0.85", "cat 0.6 0.7", "ocelot 0.6 0.7", "fox 0.6 0.7", "bat 0.5 0.9",
            "rabbit 0.4 0.5", "parrot 0.5 0.9", "bee 0.7 0.6", "allay 0.35 0.6", "frog 0.5 0.5",
            "horse 1.4 1.6", "donkey 1.4 1.5", "mule 1.4 1.6", "camel 1.7 2.375", "sniffer 1.9 1.75",
            "happy_ghast 4 4", "ghast 4 4", "spider 1.4 0.9", "cave_spider 0.7 0.5", "creeper 0.6 1.7",
            "enderman 0.6 2.9", "iron_golem 1.4 2.7", "snow_golem 0.7 1.9", "ender_dragon 16 8",
            "wither 0.9 3.5", "slime 0.52 0.52", "magma_cube 0.52 0.52", "cod 0.5 0.3", "salmon 0.7 0.4",
            "pufferfish 0.7 0.7", "tropical_fish 0.5 0.4", "squid 0.8 0.8", "glow_squid 0.8 0.8",
            "dolphin 0.9 0.6", "turtle 1.2 0.4", "tadpole 0.4 0.3", "axolotl 0.75 0.42",
            "guardian 0.85 0.85", "elder_guardian 2 2", "silverfish 0.4 0.3", "endermite 0.4 0.3",
            "shulker 1 1", "vex 0.4 0.8", "phantom 0.9 0.5", "warden 0.9 2.9", "ravager 1.95 2.2",
            "polar_bear 1.4 1.4", "panda 1.3 1.25", "goat 0.9 1.3", "llama 0.9 1.87", "hoglin 1.4 1.4",
            "zoglin 1.4 1.4", "giant 3.6 12", "villager 0.6 1.95", "zombie 0.6 1.95", "skeleton 0.6 1.99");

    public static final EntityType<Player> PLAYER =
            register("player", null, Player.class, MobCategory.MISC);
    public static final EntityType<ItemEntity> ITEM =
            register("item", ItemEntity::new, ItemEntity.class, MobCategory.MISC);
    /**
     * These object types create plain entities here, not the real classes such as ExperienceOrb or
     * PrimedTnt.
     */
    public static final EntityType<Entity> EXPERIENCE_ORB =
            register("experience_orb", Entity::new, Entity.class, MobCategory.MISC);
    public static final EntityType<Entity> ARROW = register("arrow", Entity::new, Entity.class, MobCategory.MISC);
    public static final EntityType<Entity> MARKER = register("marker", Entity::new, Entity.class, MobCategory.MISC);
    public static final EntityType<Entity> MINECART =
            register("minecart", Entity::new, Entity.class, MobCategory.MISC);
    public static final EntityType<LivingEntity> ARMOR_STAND =
            register("armor_stand", LivingEntity::new, LivingEntity.class, MobCategory.MISC);
    public static final EntityType<Mob> PIG = mob("pig", MobCategory.CREATURE);
    public static final EntityType<Mob> COW = mob("cow", MobCategory.CREATURE);
    public static final EntityType<Mob> WOLF = mob("wolf", MobCategory.CREATURE);
    public static final EntityType<Mob> VILLAGER = mob("villager", MobCategory.MISC);
    public static final EntityType<Mob> ZOMBIE = mob("zombie", MobCategory.MONSTER);
    public static final EntityType<Mob> SKELETON = mob("skeleton", MobCategory.MONSTER);
    public static final EntityType<Mob> CREEPER = mob("creeper", MobCategory.MONSTER);

    static {
        register("tnt", Entity::new, Entity.class, MobCategory.MISC);
        register("item_frame", Entity::new, Entity.class, MobCategory.MISC);
        register("mannequin", LivingEntity::new, LivingEntity.class, MobCategory.MISC);
        mobs(MobCategory.CREATURE, "allay", "armadillo", "camel", "cat", "chicken", "donkey", "fox", "frog",
                "happy_ghast", "horse", "mooshroom", "mule", "ocelot", "parrot", "rabbit", "sheep",
                "skeleton_horse", "sniffer", "strider", "sulfur_cube", "bee", "goat", "llama", "panda",
                "polar_bear", "trader_llama", "wandering_trader", "turtle", "tadpole", "zombie_horse");
        mobs(MobCategory.AMBIENT, "bat");
        mobs(MobCategory.WATER_CREATURE, "dolphin", "squid", "nautilus");
        mobs(MobCategory.UNDERGROUND_WATER_CREATURE, "glow_squid");
        mobs(MobCategory.WATER_AMBIENT, "cod", "pufferfish", "salmon", "tropical_fish");
        mobs(MobCategory.AXOLOTLS, "axolotl");
        mobs(MobCategory.MISC, "iron_golem", "snow_golem", "copper_golem");
        mobs(MobCategory.MONSTER, "bogged", "breeze", "camel_husk", "cave_spider", "creaking", "drowned",
                "elder_guardian", "giant", "guardian", "husk", "parched", "phantom", "silverfish", "slime",
                "spider", "stray", "warden", "zombie_nautilus", "zombie_villager", "evoker", "illusioner",
                "pillager", "ravager", "vex", "vindicator", "witch", "blaze", "ghast", "hoglin", "magma_cube",
                "piglin", "piglin_brute", "wither", "wither_skeleton", "zoglin", "zombified_piglin",
                "ender_dragon", "enderman", "endermite", "shulker");
    }

    private final EntityFactory<T> factory;
    private final Class<? extends Entity> baseClass;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;

    private EntityType(EntityFactory<T> factory, Class<? extends Entity> baseClass, MobCategory category,
            float width, float height, float eyeHeight) {
        this.factory = factory;
        this.baseClass = baseClass;
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** Loads this class, which registers the entity types. */
    public static void bootstrap() {
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public MobCategory getCategory() {
        return category;
    }

    public Class<? extends Entity> getBaseClass() {
        return baseClass;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public String getDescriptionId() {
        return getKey(this).toLanguageKey("entity");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        // Wraps on each call, while the real type keeps one intrusive holder made in its
        // constructor.
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this);
    }

    /** A new entity of this type in the level (not yet added to it); null for players. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    @Override
    public String toString() {
        // The real type prints its description id, such as entity.minecraft.zombie.
        return "EntityType{" + getKey(this) + "}";
    }

    private static EntityType<Mob> mob(String path, MobCategory category) {
        // Every mob type creates a plain Mob here, while the real types create their own
        // subclasses, such as Zombie or Pig.
        return register(path, Mob::new, Mob.class, category);
    }

    private static void mobs(MobCategory category, String... paths) {
        for (String path : paths) {
            mob(path, category);
        }
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityFactory<T> factory,
            Class<? extends Entity> baseClass, MobCategory category) {
        // Unlisted types are 0.6 by 1.8 here, whatever their real size.
        float[] size = SIZES.getOrDefault(path, new float[]{0.6f, 1.8f});
        // Eye height is 0.85 of the height for all but players, while many real types, such as
        // spiders, set their own.
        float eye = path.equals("player") ? 1.62f : size[1] * 0.85f;
        EntityType<T> type = new EntityType<>(factory, baseClass, category, size[0], size[1], eye);
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(path), type);
        return type;
    }

    private static Map<String, float[]> sizes(String... rows) {
        Map<String, float[]> sizes = new HashMap<>();
        for (String row : rows) {
            String[] parts = row.split(" ");
            sizes.put(parts[0], new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2])});
        }
        return sizes;
    }
}
