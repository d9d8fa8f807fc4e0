/*
 * Drives the main settings screen, opened from the mod menu and from the config key. Some changes,
 * such as fullbright, hide mobs and update check, reach the config at once. Others, such as X-Ray,
 * wireframe and the preset, take effect only when the screen closes by Escape or Done, and closing
 * also saves the file. With a device that cannot draw wireframes, the opacity slider controls the
 * terrain opacity instead.
 */
package dev.evdatra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.evdatra.compat.RendererCompatibility;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.XRayState;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XRayConfigScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void modMenuAndConfigKeyOpenSettingsWhoseControlsChangeTheConfig() throws Exception {
        // The mod menu entry opens the settings screen directly.
        Player player = Player.boot(gameDir).does("modmenu");
        assertInstanceOf(XRayConfigScreen.class, Player.screen());
        player.does("click Cave Find: OFF", "escape");
        assertNull(Player.screen());
        // Closing by Escape applies the pending cave-find change just as Done would.
        assertTrue(XRayState.caveFind(), "Escape applies the change");

        player.does("key key.evdatra.config");
        assertInstanceOf(XRayConfigScreen.class, Player.screen());
        // Each click moves its control one step from the state shown in its label; the two sliders
        // are set to their midpoints.
        player.does("click X-Ray: OFF", "click Fullbright: OFF", "click Hide Mobs: Off",
                "click Show Water: ON", "click Show Lava: ON", "click Update Check: ON",
                "slide Opacity 0.5", "click Wireframe: OFF", "slide Wireframe Opacity 0.5");
        XRayConfig config = XRayConfigManager.get();
        assertTrue(config.fullbright);
        // Hide Mobs moves from Off to Walls.
        assertEquals(XRayConfig.HideMobs.WALLS, config.hideMobs);
        assertFalse(config.updateCheckEnabled);
        assertFalse(XRayState.get().enabled(), "X-Ray waits for the screen to close");

        // Preset buttons are numbered from 1, and activePreset is zero-based, so Preset 2 is
        // stored as index 1.
        player.does("click Preset 2", "click Done");
        assertNull(Player.screen());
        assertEquals(1, config.activePreset);
        assertTrue(config.enabled && config.wireframe);
        assertFalse(config.showWater || config.showLava);
        // These are the opacities that the two midpoint slides produced.
        assertEquals(0.40f, config.terrainOpacity, 1e-6);
        assertEquals(0.55f, config.wireframeOpacity, 1e-6);
        assertTrue(XRayState.get().enabled() && XRayState.wireframe());
        String saved = Files.readString(gameDir.resolve("config/evdatra.json"));
        // Closing the screen saved the new values to the config file.
        assertTrue(saved.contains("\"wireframeOpacity\": 0.55") && saved.contains("\"activePreset\": 1"), saved);

        // A device without wireframe draws the terrain faint, so the slider edits the terrain opacity.
        RenderSystem.setDevice(new GpuDevice(false));
        // The renderer check reads the new device so that the screen can choose which opacity the
        // slider edits.
        RendererCompatibility.refresh();
        player.does("key key.evdatra.config", "slide Opacity 0", "click Done");
        assertEquals(0.0f, config.terrainOpacity, 1e-6);
        // The wireframe opacity keeps its saved 0.55, so only the terrain value changed.
        assertEquals(0.55f, config.wireframeOpacity, 1e-6);
    }
}
