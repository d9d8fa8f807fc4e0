/*
 * Checks that the item entity row on the Mob ESP screen leads to a screen listing items only. It
 * is the same screen class under an "Item ESP" title. One item there gets its own ESP override,
 * and resetting from the item defaults clears all overrides.
 */
package dev.evdatra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfig.EspStyle;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemEspScreensTest {
    @TempDir
    Path gameDir;

    @Test
    void itemRowOpensTheItemsOnlyScreenWhereOneItemGetsItsOwnEsp() {
        // The arrow at the item entity row's left end opens the items-only screen.
        Player player = Player.boot(gameDir).does("key key.evdatra.config", "click Mob ESP", "slide Item, 0");
        assertInstanceOf(MobEspScreen.class, Player.screen());
        // Only the title tells the items-only view apart from the mob list.
        assertEquals("Item ESP", Player.screen().getTitle().getString());
        // A slide at 0.95 lands on the pill and creates an enabled entry for the item.
        player.does("click Search", "type diamond", "slide Diamond, 0.95");
        XRayConfig config = XRayConfigManager.get();
        assertEquals(true, config.itemEsp.get("minecraft:diamond").enabled);

        player.does("click Diamond,");
        assertInstanceOf(MobEspSettingsScreen.class, Player.screen());
        player.does("click Style: Box", "click Tracer: No");
        // Each click moves its setting one step: Box becomes Outline, and the tracer is turned on.
        assertEquals(EspStyle.OUTLINE, config.itemEsp.get("minecraft:diamond").style);
        assertEquals(true, config.itemEsp.get("minecraft:diamond").tracer);

        // The item defaults are the settings of the item entity.
        player.does("click Done", "click Item Defaults", "click Reset Item Overrides");
        // The reset empties the whole item override map, not just the entry for diamond.
        assertTrue(config.itemEsp.isEmpty());
    }
}
