/*
 * Drives the block highlight screen and its colour screen. It checks the toggles, the sliders, a
 * searched block added to the highlight set, and a per-block colour override that Reset Colors
 * removes again. The config object is read once and rechecked after each step, so the screens must
 * edit it in place.
 */
package dev.evdatra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HighlightScreensTest {
    @TempDir
    Path gameDir;

    @Test
    void highlightEntryIsAddedAndGetsItsOwnColour() {
        Player player = Player.boot(gameDir).does("key key.evdatra.config", "click Block Highlight");
        assertInstanceOf(HighlightScreen.class, Player.screen());
        // The two clicks turn the highlight and the tracers on. Red at 0 clears the red byte of
        // the shared colour, and the last click adds the searched block.
        player.does("click Highlight: OFF", "click Tracers: OFF", "slide Red 0", "slide Range 0.25",
                "click Search", "type diamond", "click Diamond Ore");
        XRayConfig config = XRayConfigManager.get();
        assertTrue(config.highlightEnabled && config.tracersEnabled);
        assertEquals(0xFF0000FF, config.highlightColor);
        // The range slider at a quarter gives 48 blocks.
        assertEquals(48, config.highlightRangeBlocks);
        assertEquals(Set.of("minecraft:diamond_ore"), config.highlightBlocks);

        // The swatch at the row's right end opens the colour screen.
        player.does("slide Diamond Ore 0.99");
        assertInstanceOf(HighlightColorScreen.class, Player.screen());
        player.does("click Color:");
        // The click on the colour control stores an override for this block only, as the value
        // asserted here.
        assertEquals(0xFF00FFFF, config.highlightBlockColors.get("minecraft:diamond_ore"));
        player.does("slide Green 0.5");
        // Green at 0.5 turns the green byte from FF to 7F, that is 127, half of 255 rounded down;
        // the other bytes stay as they were.
        assertEquals(0xFF007FFF, config.highlightBlockColors.get("minecraft:diamond_ore"));
        player.does("click Done");
        assertInstanceOf(HighlightScreen.class, Player.screen());

        player.does("click Reset Colors");
        // Reset Colors drops the override, so the block falls back to the shared highlight colour.
        assertFalse(config.highlightBlockColors.containsKey("minecraft:diamond_ore"));
    }
}
