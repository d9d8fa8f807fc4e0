/*
 * Takes one zombie along the path a frame takes. extract fills the test's render state with the
 * ESP box and colour, and extractTracers gathers tracers. renderBoxes then draws from the frame
 * state inside an open gizmo collection. Every mob group is switched on with box style and tracers
 * before spawning, so the zombie is tracked. The checks want a cuboid equal to the bounding box
 * grown by 0.025 and a line ending inside the box. They also want one tracer drawn and the
 * zombie's type as the first rendered target.
 */
package dev.evdatra.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What MobEspRenderMixin draws each frame: the ESP box and tracer of a tracked zombie. */
class MobEspRenderTest {
    @TempDir
    Path gameDir;

    /** A render state carrying the ESP fields, as MobEspStateMixin gives every entity render state. */
    static final class EspState extends EntityRenderState implements MobEspRenderState {
        /**
         * Each field holds what the matching setter last stored and stays null or zero until then.
         */
        AABB box;
        int color;
        PlayerLabel label;

        @Override public void evdatra$setEspBox(AABB box, int color) { this.box = box; this.color = color; }
        @Override public AABB evdatra$espBox() { return box; }
        @Override public int evdatra$espColor() { return color; }
        @Override public void evdatra$setPlayerLabel(PlayerLabel label) { this.label = label; }
        @Override public PlayerLabel evdatra$playerLabel() { return label; }
    }

    @Test
    void renderBoxesDrawsTheBoxAndTracerOfATrackedZombie() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        XRayConfig config = XRayConfigManager.get();
        config.mobEspEnabled = true;
        config.mobEspTracersEnabled = true;
        config.mobEspGroups.values().forEach(group -> {
            group.enabled = true;
            group.tracer = true;
            group.style = XRayConfig.EspStyle.BOX;
        });
        game.input("spawn minecraft:zombie 8.5 64 16.5");
        Minecraft client = Minecraft.getInstance();
        Entity found = null;
        for (Entity entity : client.level.entitiesForRendering()) {
            if (MobEspRenderer.id(entity.getType()).equals("minecraft:zombie")) found = entity;
        }
        // found is reassigned in the loop, so the assertion lambdas below cannot capture it; this
        // effectively final copy can.
        Entity zombie = found;

        // What the extractor mixin builds for the frame, then what the render mixin draws from it.
        LevelRenderState frame = new LevelRenderState();
        frame.cameraRenderState.setup(client.player.getEyePosition(), 0.0F, 0.0F);
        EspState state = new EspState();
        // Only type and position are copied here; the ESP box must come from extract, and the
        // cuboid check reads it back as drawn.
        state.entityType = zombie.getType();
        state.x = zombie.getX();
        state.y = zombie.getY();
        state.z = zombie.getZ();
        MobEspRenderer.extract(zombie, state);
        frame.entityRenderStates.add(state);
        // Tracers are extracted before the gizmo collection opens, with DeltaTracker.ZERO fixing
        // the partial tick at zero.
        MobEspRenderer.extractTracers(DeltaTracker.ZERO);
        // Clearing first leaves recorded() with only what renderBoxes adds.
        Gizmos.clear();
        try (Gizmos.TemporaryCollection collection = new LevelRenderer().collectPerFrameRenderThreadGizmos()) {
            MobEspRenderer.renderBoxes(frame);
        }

        List<GizmoProperties> drawn = Gizmos.recorded();
        assertTrue(drawn.stream().anyMatch(g -> g.kind() == GizmoProperties.Kind.CUBOID
                && g.box().equals(zombie.getBoundingBox().inflate(0.025))));
        assertTrue(drawn.stream().anyMatch(g -> g.kind() == GizmoProperties.Kind.LINE
                && zombie.getBoundingBox().contains(g.points().get(1))));
        assertEquals(1, MobEspRenderer.lastDrawnTracers());
        assertEquals(zombie.getType(), MobEspRenderer.lastRenderedTargets().get(0).type());
    }
}
