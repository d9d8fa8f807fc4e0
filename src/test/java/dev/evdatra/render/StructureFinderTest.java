/*
 * Places a plains village and a stronghold and enables the finder for villages only. After 21
 * ticks it expects just the village, with its bounds holding its centre past the placement point
 * in x and z. Once the singleplayer server is removed, the next scan finds nothing, so results
 * come only from the integrated server.
 */
package dev.evdatra.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureFinderTest {
    @TempDir
    Path gameDir;

    @Test
    void findsTheChosenStructuresOnTheIntegratedServerOnly() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        XRayConfig config = XRayConfigManager.get();
        config.structureFinderEnabled = true;
        config.structures.add("minecraft:village_plains");
        game.input("structure minecraft:village_plains 40 64 40");
        game.input("structure minecraft:stronghold -40 20 -40");
        game.input("tick 21");
        assertEquals(1, StructureFinder.found().size());
        StructureFinder.Found village = StructureFinder.found().get(0);
        assertTrue(village.bounds().contains(village.center()) && village.center().x > 40 && village.center().z > 40);

        // Without the integrated server (a multiplayer world) nothing is found.
        Minecraft.getInstance().setSingleplayerServer(null);
        game.input("tick 21");
        assertTrue(StructureFinder.found().isEmpty());
    }
}
