/*
 * Covers both points at which a binding saved as key.keyboard.-1 is turned into
 * key.keyboard.unknown. A value written to options.txt before boot is repaired during boot, and
 * the file holds the repaired value straight afterwards. A binding set to -1 later and repaired by
 * an explicit call changes in memory at once. That second repair reaches options.txt only after
 * the next tick.
 */
package dev.evdatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bindings saved as key.keyboard.-1 are unbound by repairLegacyKeyMappings (KeyMappingMixin) and
 * saved on the next tick.
 */
class LegacyKeyRepairTest {
    @TempDir
    Path gameDir;

    @Test
    void legacyBindingBecomesUnboundAndIsSavedOnTheNextTick() throws Exception {
        Path options = gameDir.resolve("options.txt");
        // Seeds options.txt with one legacy binding before boot, so the game reads it during
        // start.
        Files.write(options, List.of("key_key.evdatra.cycle_preset:key.keyboard.-1"));
        Main game = Main.boot("--gameDir", gameDir.toString());
        KeyMapping cycle = KeyMapping.get("key.evdatra.cycle_preset");
        // In memory the binding now reads unknown rather than -1.
        assertEquals("key.keyboard.unknown", cycle.saveString());
        // After boot the file already holds the repaired value.
        assertTrue(Files.readAllLines(options).contains("key_key.evdatra.cycle_preset:key.keyboard.unknown"));

        // Later repairs wait for the tick to write options.txt.
        KeyMapping tracers = KeyMapping.get("key.evdatra.tracers");
        tracers.setKey(InputConstants.getKey("key.keyboard.-1"));
        // Saves the -1 binding first, so the file check below can tell whether the repair itself
        // wrote anything.
        Minecraft.getInstance().options.save();
        XRayClient.repairLegacyKeyMappings();
        assertEquals("key.keyboard.unknown", tracers.saveString());
        // The repair alone leaves the file unchanged: it still reads -1.
        assertTrue(Files.readAllLines(options).contains("key_key.evdatra.tracers:key.keyboard.-1"));
        game.input("tick");
        // One tick later the repaired binding is on disk.
        assertTrue(Files.readAllLines(options).contains("key_key.evdatra.tracers:key.keyboard.unknown"));
    }
}
