/*
 * Tracks one deepslate diamond ore through the highlight cache. A chunk dropped through unloaded
 * stays unindexed until loaded reports it, after which it is scanned within a few ticks. Veins are
 * regrouped later, and a block placed in a scanned section is indexed at once. render then runs
 * inside an open per-frame gizmo collection, and the recorded gizmos must hold a cuboid around the
 * ore and a line ending near it.
 */
package dev.evdatra.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chunks and blocks HighlightLevelMixin reports are scanned, and render emits boxes and tracers. */
class HighlightCacheTest {
    @TempDir
    Path gameDir;

    @Test
    void loadedOreIsScannedAndDrawnWithATracer() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        game.input("/evdatra highlight add minecraft:deepslate_diamond_ore");
        game.input("/evdatra highlight tracers on");
        game.input("/evdatra highlight on");
        // The floor of the sealed cave in chunk 0,0 holds one diamond ore.
        BlockPos ore = new BlockPos(7, -31, 4);
        LevelChunk chunk = level.getChunk(0, 0);
        // Unloading first drops whatever the boot scan found, so the false check after five ticks
        // shows nothing is indexed without a load report.
        HighlightCache.unloaded(level, chunk);
        game.input("tick 5");
        assertFalse(HighlightCache.isIndexed(ore));
        HighlightCache.loaded(level, chunk.getPos());
        game.input("tick 5");
        assertTrue(HighlightCache.isIndexed(ore));
        // Veins are regrouped a few ticks after the scan, later when the scan queue is long.
        Vec3 center = Vec3.atCenterOf(ore);
        // Polls up to 200 single ticks until some vein's bounds hold the ore's centre; running out
        // of ticks is not itself a failure, the cuboid check below is.
        for (int i = 0; i < 200 && HighlightCache.veins().stream().noneMatch(v -> v.bounds().contains(center)); i++) {
            game.input("tick");
        }
        // A block update in a scanned section (the start reports it as the mixin does) is indexed at once.
        game.input("place 9 -25 9 minecraft:deepslate_diamond_ore");
        assertTrue(HighlightCache.isIndexed(new BlockPos(9, -25, 9)));

        CameraRenderState camera = new CameraRenderState();
        camera.setup(client.player.getEyePosition(), 0.0F, 90.0F);
        // Clearing first means recorded() afterwards holds only what render added.
        Gizmos.clear();
        // HighlightRenderMixin draws once the frame's gizmo collection is open.
        try (Gizmos.TemporaryCollection frame = new LevelRenderer().collectPerFrameRenderThreadGizmos()) {
            HighlightCache.render(camera);
        }
        List<GizmoProperties> drawn = Gizmos.recorded();
        // A 1.2-block cube around the ore's centre; a tracer passes if its second point falls
        // inside it.
        AABB near = new AABB(center.add(-0.6, -0.6, -0.6), center.add(0.6, 0.6, 0.6));
        assertTrue(drawn.stream().anyMatch(g -> g.kind() == GizmoProperties.Kind.CUBOID && g.box().contains(center)));
        assertTrue(drawn.stream().anyMatch(g -> g.kind() == GizmoProperties.Kind.LINE
                && near.contains(g.points().get(1))));
    }
}
