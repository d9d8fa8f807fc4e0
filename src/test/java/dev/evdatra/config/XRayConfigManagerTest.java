/*
 * Boots the game against a config file written into a temporary game directory and checks what the
 * config manager does with it. An older layout is migrated and repaired in memory, then written
 * back in the new layout on the next save. Unparseable JSON is moved aside as a backup file and
 * defaults are used.
 */
package dev.evdatra.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XRayConfigManagerTest {
    @TempDir
    Path gameDir;

    /**
     * The file must exist before the game boots, because the manager reads it at startup; the
     * returned path lets a test reread what was saved.
     */
    private Path writeConfig(String json) throws Exception {
        Path file = gameDir.resolve("config/evdatra.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return file;
    }

    @Test
    void olderLayoutIsMigratedAndOutOfRangeValuesRepaired() throws Exception {
        // Each odd key or value here should come out repaired: the old chunk range, opacities out
        // of range, a preset index past the end, a null enum, and a mob entry with no style.
        Path file = writeConfig("{\"enabled\": true, \"visibleBlocks\": [\"minecraft:stone\"], \"highlightRangeChunks\": 4,"
                + " \"terrainOpacity\": 5.0, \"wireframeOpacity\": 0.01, \"mobEspRangeBlocks\": 3, \"activePreset\": 7,"
                + " \"hideMobs\": null, \"mobEsp\": {\"minecraft:zombie\": {\"enabled\": true}}}");
        Main game = Main.boot("--gameDir", gameDir.toString());
        XRayConfig config = XRayConfigManager.get();
        assertEquals(Set.of("minecraft:stone"), config.getActiveVisibleBlocks());
        assertEquals(XRayConfig.PRESET_COUNT, config.presets.size());
        // The old value of 4 chunks becomes 4 × 16 = 64 blocks in the renamed field.
        assertEquals(64, config.highlightRangeBlocks);
        assertEquals(0.8F, config.terrainOpacity);
        assertEquals(0.1F, config.wireframeOpacity);
        assertEquals(8, config.mobEspRangeBlocks);
        assertEquals(0, config.activePreset);
        assertEquals(XRayConfig.HideMobs.OFF, config.hideMobs);
        assertEquals(XRayConfig.EspStyle.OUTLINE, config.mobEsp.get("minecraft:zombie").style);

        // Changing a setting by command triggers a save, so the file shows the repaired values in
        // the new layout and no longer has the old key.
        game.input("/evdatra hidemobs");
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"hideMobs\": \"WALLS\"") && !saved.contains("highlightRangeChunks"), saved);
        // The save must leave no temporary sibling file behind.
        assertFalse(Files.exists(file.resolveSibling("evdatra.json.tmp")));
    }

    @Test
    void brokenFileIsKeptAsBackupAndDefaultsAreUsed() throws Exception {
        writeConfig("{\"enabled\": tru");
        String output = GameRun.run(gameDir, List.of(), "/evdatra status");
        assertTrue(output.contains("Invalid configuration; preserving a backup and using defaults"), output);
        // With defaults in use, the first preset holds 26 blocks.
        assertTrue(output.contains("[chat] X-Ray: OFF · preset Preset 1: 26 blocks"), output);
        try (var files = Files.list(gameDir.resolve("config"))) {
            // Exactly one backup with this prefix is expected, so the broken file is kept once and
            // not lost.
            assertEquals(1, files.filter(f -> f.getFileName().toString().startsWith("evdatra.invalid-")).count());
        }
    }
}
