// Stand-in for Entity Culling: the mod's main object with its dynamic whitelists. The instance is
// null until the start creates one (when Entity Culling counts as installed).
package dev.tr7zw.entityculling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public class EntityCullingModBase {
    public static EntityCullingModBase instance;

    private final List<Function<Entity, Boolean>> entityWhitelist = new CopyOnWriteArrayList<>();
    private final List<Function<BlockEntity, Boolean>> blockEntityWhitelist = new CopyOnWriteArrayList<>();

    public void addDynamicEntityWhitelist(Function<Entity, Boolean> whitelist) {
        entityWhitelist.add(whitelist);
    }

    public void addDynamicBlockEntityWhitelist(Function<BlockEntity, Boolean> whitelist) {
        blockEntityWhitelist.add(whitelist);
    }

    public List<Function<Entity, Boolean>> entityWhitelists() {
        return List.copyOf(entityWhitelist);
    }

    public List<Function<BlockEntity, Boolean>> blockEntityWhitelists() {
        return List.copyOf(blockEntityWhitelist);
    }

    /** Whether a registered whitelist exempts the entity from culling. */
    public boolean isWhitelisted(Entity entity) {
        for (Function<Entity, Boolean> whitelist : entityWhitelist) {
            if (Boolean.TRUE.equals(whitelist.apply(entity))) return true;
        }
        return false;
    }

    public boolean isWhitelisted(BlockEntity blockEntity) {
        for (Function<BlockEntity, Boolean> whitelist : blockEntityWhitelist) {
            if (Boolean.TRUE.equals(whitelist.apply(blockEntity))) return true;
        }
        return false;
    }
}
