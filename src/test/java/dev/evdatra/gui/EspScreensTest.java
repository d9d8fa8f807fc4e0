/*
 * Drives the Mob ESP screen and its per-group and per-mob settings screens through clicks and
 * slides, and checks the config fields they change. The config object is fetched once and read
 * again after later clicks, so the screens must edit this same live object rather than replace it.
 */
package dev.evdatra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfig.EspStyle;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EspScreensTest {
    @TempDir
    Path gameDir;

    @Test
    void espScreenChangesGroupsMastersAndOneMobsStyle() {
        // The config key opens the main settings screen, and its Mob ESP button leads to the list
        // of groups and mobs.
        Player player = Player.boot(gameDir).does("key key.evdatra.config", "click Mob ESP");
        assertInstanceOf(MobEspScreen.class, Player.screen());
        // The pill at a group row's right end switches the group.
        player.does("slide Animals group 0.95", "click Mob ESP: ON", "click Tracers: ON",
                "click Full View Distance", "slide ESP Range 0.5");
        XRayConfig config = XRayConfigManager.get();
        // A slide at 0.95 lands on the group's pill and switches the group on.
        assertTrue(config.mobEspGroups.get("animals").enabled);
        // Both toggles were clicked from ON, so both are now off.
        assertFalse(config.mobEspEnabled || config.mobEspTracersEnabled);
        assertTrue(config.mobEspFullViewDistance);
        // The range slider at its midpoint gives 264 blocks.
        assertEquals(264, config.mobEspRangeBlocks);

        // A click on the row itself, not on its pill, opens that group's settings.
        player.does("click Animals group");
        assertInstanceOf(MobEspSettingsScreen.class, Player.screen());
        player.does("click Style: Outline", "click Tracer: No", "click Done");
        // One click moves the style from Outline on to Box, and one click turns the tracer on.
        assertEquals(EspStyle.BOX, config.mobEspGroups.get("animals").style);
        assertTrue(config.mobEspGroups.get("animals").tracer);

        // The search narrows the list, and the mob row's label starts with "Zombie,", which this
        // click matches.
        player.does("click Search", "type zomb", "click Zombie,");
        assertInstanceOf(MobEspSettingsScreen.class, Player.screen());
        // Each click here moves its setting one step, and the colour click gives the value
        // asserted below.
        player.does("click ESP: No", "click Style: Outline", "click Color:");
        XRayConfig.MobEspSettings zombie = config.mobEsp.get("minecraft:zombie");
        assertEquals(true, zombie.enabled);
        assertEquals(EspStyle.BOX, zombie.style);
        assertEquals(0xFF55FF55, (int) zombie.color);
        player.does("click Done");
        // Done returns to the ESP list, not to the main settings screen.
        assertInstanceOf(MobEspScreen.class, Player.screen());
    }
}
