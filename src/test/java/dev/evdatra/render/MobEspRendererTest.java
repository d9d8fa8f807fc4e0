/*
 * Shares one booted game across both tests. boot enables every mob group and a diamond item entry,
 * each with tracers, and the tests check which entities settings gives ESP to. settings answers
 * null for an entity that gets none, and collectTracers yields the tracers for those that do. Both
 * tests spawn into the same level, so entities one leaves behind are still there for the other.
 */
package dev.evdatra.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which entities get ESP (one game for the class). */
class MobEspRendererTest {
    @TempDir
    static Path gameDir;
    static Main game;
    static XRayConfig config;

    @BeforeAll
    static void boot() {
        game = Main.boot("--gameDir", gameDir.toString());
        config = XRayConfigManager.get();
        config.mobEspGroups.values().forEach(group -> { group.enabled = true; group.tracer = true; });
        XRayConfig.MobEspSettings diamond = new XRayConfig.MobEspSettings();
        diamond.enabled = true;
        diamond.tracer = true;
        config.itemEsp.put("minecraft:diamond", diamond);
    }

    /** Spawns an entity and returns it. */
    static Entity spawn(String line) throws Exception {
        game.input(line);
        Entity last = null;
        // Takes the last entity in rendering order as the one just spawned, so this relies on new
        // entities being listed last.
        for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) last = entity;
        return last;
    }

    @Test
    void droppedItemKeepsItsEspAndTracerWhileMobEspIsOff() throws Exception {
        Entity zombie = spawn("spawn minecraft:zombie 4.5 64 8.5");
        Entity item = spawn("spawn minecraft:item 12.5 64 8.5 minecraft:diamond");
        Entity player = Minecraft.getInstance().player;
        assertNotNull(MobEspRenderer.settings(zombie, player));
        // The zombie and the diamond item each give one tracer.
        assertEquals(2, MobEspRenderer.collectTracers(DeltaTracker.ZERO).size());

        // After a tick the ESP key turns mobEspEnabled off, so the zombie loses its settings. The
        // diamond item keeps ESP and is the only tracer left, the one at x 12.5.
        game.input("key key.evdatra.esp");
        game.input("tick");
        assertEquals(false, config.mobEspEnabled);
        assertNull(MobEspRenderer.settings(zombie, player));
        assertNotNull(MobEspRenderer.settings(item, player));
        List<MobEspRenderer.Tracer> tracers = MobEspRenderer.collectTracers(DeltaTracker.ZERO);
        assertEquals(1, tracers.size());
        assertEquals(12.5, tracers.get(0).target().x, 1e-9);
        // Pressing the key again turns mob ESP back on for the other test.
        game.input("key key.evdatra.esp");
        game.input("tick");
        zombie.discard();
        item.discard();
    }

    @Test
    void rangeCapMarkersAndRemovedEntitiesGetNone() throws Exception {
        Entity player = Minecraft.getInstance().player;
        Entity near = spawn("spawn minecraft:creeper 8.5 64 20.5");
        Entity far = spawn("spawn minecraft:creeper 8.5 64 60.5");
        Entity farItem = spawn("spawn minecraft:item 8.5 64 60.5 minecraft:diamond");
        Entity marker = spawn("spawn minecraft:marker 8.5 64 12.5");
        // With a 16-block range the creeper at z 60.5 drops out but the item at the same spot
        // keeps ESP. A marker, the player itself and a discarded entity get none at any range.
        game.input("/evdatra esp range 16");
        assertNotNull(MobEspRenderer.settings(near, player));
        assertNull(MobEspRenderer.settings(far, player));
        assertNotNull(MobEspRenderer.settings(farItem, player));
        assertNull(MobEspRenderer.settings(marker, player));
        assertNull(MobEspRenderer.settings(player, player));
        near.discard();
        assertNull(MobEspRenderer.settings(near, player));
        game.input("/evdatra esp range unlimited");
        assertNotNull(MobEspRenderer.settings(far, player));
    }
}
