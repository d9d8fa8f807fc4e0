/*
 * Drives renaming a preset and copying it through the clipboard. An empty name is refused.
 * Exporting one preset and importing it over another copies its name and blocks after a confirm
 * screen. Clipboard text that is not a preset shows a failure toast and changes nothing.
 */
package dev.evdatra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PresetScreensTest {
    @TempDir
    Path gameDir;

    @Test
    void renamedPresetRoundTripsThroughTheClipboardAndOtherTextIsRefused() {
        Player player = Player.boot(gameDir).does("key key.evdatra.config", "click Rename");
        assertInstanceOf(PresetRenameScreen.class, Player.screen());
        XRayConfig config = XRayConfigManager.get();
        // "Preset 1" has eight characters, so eight backspaces empty the field before Done.
        player.times(8, "backspace").does("click Done");
        assertEquals("Preset 1", config.presets.get(0).name, "an empty name is refused");
        // The name field starts with the current name again, so it is cleared before typing the
        // new one.
        player.does("click Rename").times(8, "backspace").does("type Ores", "click Done");
        assertEquals("Ores", config.presets.get(0).name);

        // Export copies the first preset to the clipboard. Import then targets the newly selected
        // second preset and asks for confirmation first.
        player.does("click Export", "click Preset 2", "click Import");
        assertTrue(Minecraft.getInstance().keyboardHandler.getClipboard().contains("\"Ores\""));
        assertInstanceOf(ConfirmScreen.class, Player.screen());
        // Confirming overwrites the second preset and returns to the main settings screen.
        player.does("click Yes");
        assertInstanceOf(XRayConfigScreen.class, Player.screen());
        assertEquals("Ores", config.presets.get(1).name);
        assertEquals(config.presets.get(0).visibleBlocks, config.presets.get(1).visibleBlocks);

        // Plain text that is not JSON is refused as not being a preset, so the toast reports it
        // and preset 2 keeps the name it had.
        player.does("clipboard hello there", "click Import");
        assertEquals("Import Failed: The clipboard does not hold an X-Ray preset", Player.lastToast());
        assertInstanceOf(XRayConfigScreen.class, Player.screen());
        assertEquals("Ores", config.presets.get(1).name);
    }
}
