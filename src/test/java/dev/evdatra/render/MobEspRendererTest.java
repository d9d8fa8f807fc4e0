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
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobEspRendererTest {
    @TempDir
    Path gameDir;

    @Test
    void droppedItemKeepsItsEspAndTracerWhileMobEspIsOff() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        XRayConfig config = XRayConfigManager.get();
        config.mobEspGroups.values().forEach(group -> { group.enabled = true; group.tracer = true; });
        XRayConfig.MobEspSettings diamond = new XRayConfig.MobEspSettings();
        diamond.enabled = true;
        diamond.tracer = true;
        config.itemEsp.put("minecraft:diamond", diamond);
        game.input("spawn minecraft:zombie 4.5 64 8.5");
        game.input("spawn minecraft:item 12.5 64 8.5 minecraft:diamond");
        Minecraft client = Minecraft.getInstance();
        Entity zombie = null, item = null;
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof ItemEntity) item = entity; else zombie = entity;
        }
        assertNotNull(MobEspRenderer.settings(zombie, client.player));
        assertEquals(2, MobEspRenderer.collectTracers(DeltaTracker.ZERO).size());

        game.input("key key.evdatra.esp");
        game.input("tick");
        assertEquals(false, config.mobEspEnabled);
        assertNull(MobEspRenderer.settings(zombie, client.player));
        assertNotNull(MobEspRenderer.settings(item, client.player));
        List<MobEspRenderer.Tracer> tracers = MobEspRenderer.collectTracers(DeltaTracker.ZERO);
        assertEquals(1, tracers.size());
        assertEquals(12.5, tracers.get(0).target().x, 1e-9);
    }
}
