/*
 * Drives the block selection screen through the config key and a search. Each left click on a row
 * flips that block in the active preset. The change must reach the live render state at once, and
 * the saved file must match.
 */
package dev.evdatra.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.XRayState;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockSelectionScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void searchedBlockIsUntickedAndTickedAgainByLeftClick() throws Exception {
        // Emerald ore starts out ticked in the active preset, so the first click below unticks it.
        Player player = Player.boot(gameDir).does("key key.evdatra.config", "click Visible Blocks");
        assertInstanceOf(BlockSelectionScreen.class, Player.screen());
        player.does("click Search", "type emerald", "click Emerald Ore");
        assertFalse(XRayConfigManager.get().getActiveVisibleBlocks().contains("minecraft:emerald_ore"));
        // The render state is already updated before the screen closes.
        assertFalse(XRayState.get().visible().contains(Blocks.EMERALD_ORE), "a tick applies at once");
        // The saved config must no longer list the block either.
        assertFalse(Files.readString(gameDir.resolve("config/evdatra.json")).contains("\"minecraft:emerald_ore\""));

        player.does("click Emerald Ore");
        assertTrue(XRayConfigManager.get().getActiveVisibleBlocks().contains("minecraft:emerald_ore"));
        assertTrue(XRayState.get().visible().contains(Blocks.EMERALD_ORE));
    }
}
