/*
 * Starts the game four times in child JVMs with different mod sets given through --mods, all in
 * one game folder. It checks the printed backend line, the overlay after the toggle key, and the
 * Nvidium chat warning. Because the folder is shared, each run reads the X-Ray setting the
 * previous one saved. The expected overlays therefore depend on the order of the runs.
 */
package dev.evdatra.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.GameRun;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts with other mods "installed", as the player would. */
class RendererCompatibilityStartTest {
    @TempDir
    Path gameDir;

    @Test
    void otherRenderersAndModsAreDetectedAtStart() throws Exception {
        // Each start presses the toggle once; the setting carries over in the shared game folder.
        String sodium = GameRun.run(gameDir, List.of("--mods", "sodium,nvidium"), "key key.evdatra.toggle", "tick 3");
        // With Sodium given, the backend line names Sodium, and the toggle turns X-Ray on from the
        // fresh config.
        assertTrue(sodium.contains("[XRay] Renderer backend: Sodium") && sodium.contains("[overlay] X-Ray: ON"), sodium);
        // Split with limit -1 keeps trailing pieces, so the piece count minus one is how often the
        // warning appears: exactly once over three ticks.
        assertEquals(1, sodium.split("\\[chat] Nvidium is installed", -1).length - 1, sodium);

        String untestedIris = GameRun.run(gameDir, List.of("--mods", "iris=1.8.0", "--shaderpack"), "key key.evdatra.toggle", "tick");
        // Iris 1.8.0 with a shader pack loaded makes the toggle report X-Ray as unavailable.
        assertTrue(untestedIris.contains("[overlay] X-Ray unavailable with this renderer / shader pack"), untestedIris);

        String noShaderPack = GameRun.run(gameDir, List.of("--mods", "iris=1.8.0"), "key key.evdatra.toggle", "tick");
        // ON here means the previous run saved X-Ray as off. So that press still flipped the
        // setting even though X-Ray was unavailable.
        assertTrue(noShaderPack.contains("[overlay] X-Ray: ON"), noShaderPack);

        String testedIris = GameRun.run(gameDir, List.of("--mods", "iris=1.9.1", "--shaderpack"), "key key.evdatra.toggle", "tick");
        // OFF because the previous run left X-Ray on; Iris 1.9.1 with a pack does not block the
        // toggle.
        assertTrue(testedIris.contains("[overlay] X-Ray: OFF"), testedIris);
    }
}
