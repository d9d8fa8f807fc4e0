/*
 * Drives the structure finder screen. Its two toggles are switched on, and a searched group entry
 * is clicked twice. The check is that one click selects every structure id in the group and a
 * second click clears them all.
 */
package dev.evdatra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void structureScreenSwitchesTheFinderAndChoosesAGroupOfStructures() {
        Player player = Player.boot(gameDir).does("key key.evdatra.config", "click Structure Finder");
        assertInstanceOf(StructureScreen.class, Player.screen());
        // Both toggles start off. The search narrows the list to the Villages group row.
        player.does("click Structure Finder: OFF", "click Tracers: OFF", "click Search", "type village", "click Villages");
        XRayConfig config = XRayConfigManager.get();
        assertTrue(config.structureFinderEnabled && config.structureTracersEnabled);
        // The group expands to its five village structure ids in the config set.
        assertEquals(Set.of("minecraft:village_plains", "minecraft:village_desert", "minecraft:village_savanna",
                "minecraft:village_snowy", "minecraft:village_taiga"), config.structures);

        player.does("click Villages");
        // With the whole group already selected, clicking it again removes every member.
        assertTrue(config.structures.isEmpty());
    }
}
