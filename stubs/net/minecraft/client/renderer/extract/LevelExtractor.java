// Stand-in for Minecraft 26.x: the level extractor: it builds the frame's entity render states
// and records chunk-rebuild requests, so the effect of a rebuild request can be checked.
package net.minecraft.client.renderer.extract;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LevelExtractor {
    private final Set<Long> dirtySections = Collections.synchronizedSet(new LinkedHashSet<>());
    private int allChanged;

    /** Asks for every section to be rebuilt; counted. */
    public void allChanged() {
        allChanged++;
    }

    public void setSectionDirty(int x, int y, int z) {
        dirtySections.add(SectionPos.asLong(x, y, z));
    }

    /** How often {@link #allChanged()} ran. */
    public int allChangedCount() {
        return allChanged;
    }

    /** Every section marked dirty, packed with SectionPos.asLong (a live set; it may be cleared). */
    public Set<Long> dirtySections() {
        return dirtySections;
    }

    /** Adds the render state of every entity in view to the frame. */
    public void extractVisibleEntities(Camera camera, Frustum frustum, DeltaTracker deltaTracker, LevelRenderState output) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cam = output.cameraRenderState.pos;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (isEntityVisible(entity, frustum, cam.x, cam.y, cam.z, partialTick, 0L)) {
                output.entityRenderStates.add(extractEntity(entity, partialTick));
            }
        }
    }

    private boolean isEntityVisible(Entity entity, Frustum frustum, double camX, double camY, double camZ,
                                    float partialTick, long nanos) {
        return frustum.isVisible(entity.getBoundingBox());
    }

    /** The render state of one entity: its type and interpolated position. */
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state = new EntityRenderState();
        Vec3 pos = entity.getPosition(partialTick);
        state.entityType = entity.getType();
        state.x = pos.x;
        state.y = pos.y;
        state.z = pos.z;
        return state;
    }
}
