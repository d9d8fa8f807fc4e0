/*
 * Runs the game twice in child JVMs that share one game folder, the way a player starts it. The
 * first run types commands, presses the toggle key and ticks. Its printed output is then searched
 * for the backend line, the help and status replies, the add and list results, and the overlay.
 * The second run only asks for status, showing that the enabled switch and the 27-entry preset
 * were read back from config/evdatra.json.
 */
package dev.evdatra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void modBootsAnswersCommandsAndKeepsSettingsAcrossRestart() throws Exception {
        String first = GameRun.run(gameDir, List.of(),
                "/evdatra help",
                "/evdatra status",
                "/evdatra add minecraft:diamond_ore #minecraft:gold_ores nonsense:block",
                "/evdatra list",
                "key key.evdatra.toggle",
                "tick");
        // No other renderer mod is given, so the vanilla backend is chosen.
        assertTrue(first.contains("[XRay] Renderer backend: Vanilla"), first);
        assertTrue(first.contains("[chat] /evdatra status – Show the current settings"), first);
        assertTrue(first.contains("[chat] X-Ray: OFF · preset Preset 1"), first);
        // The tag is added with its three member blocks. The invalid id gets its own line, and the
        // valid entries are still added.
        assertTrue(first.contains("[chat] Added to Preset 1: #minecraft:gold_ores (3)"), first);
        assertTrue(first.contains("[chat] Invalid: nonsense:block"), first);
        // The preset holds 27 entries after the add, and its list begins with the tag.
        assertTrue(first.contains("[chat] Preset 1 (27): #minecraft:gold_ores (3), "), first);
        assertTrue(first.contains("[overlay] X-Ray: ON"), first);
        // The toggle pressed before the tick is saved as enabled true.
        assertTrue(Files.readString(gameDir.resolve("config/evdatra.json")).contains("\"enabled\": true"));

        String second = GameRun.run(gameDir, List.of(), "/evdatra status");
        // A fresh JVM reports X-Ray on and the 27 blocks, so both came from the saved file.
        assertTrue(second.contains("[chat] X-Ray: ON · preset Preset 1: 27 blocks"), second);
    }
}
