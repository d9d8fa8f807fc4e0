/*
 * Checks both paths that flip fullbright from its key binding, in one game booted into a temporary
 * folder. A release of the bound key and an unrelated space press must not be consumed by
 * handlePriorityKey. A press of the bound key turns fullbright on, shows the overlay and writes
 * the config file. With a screen open the press is not consumed. Once the binding moves to the
 * middle mouse button, the key input changes nothing until a tick runs.
 */
package dev.evdatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The keyboard fullbright key goes through handlePriorityKey (FullbrightKeyMixin), a mouse one
 * through the tick.
 */
class FullbrightKeyTest {
    @TempDir
    Path gameDir;

    @Test
    void fullbrightKeyFlipsWhatTheLightmapReads() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        Minecraft client = Minecraft.getInstance();
        // Reads the key code from the mapping's saved string, so the test follows whatever
        // keyboard key the mapping is bound to.
        int key = InputConstants.getKey(KeyMapping.get("key.evdatra.fullbright").saveString()).getValue();
        // A release returns false, so it is passed on to vanilla and does not flip fullbright.
        assertFalse(XRayClient.handlePriorityKey(client, KeyboardHandler.RELEASE, new KeyEvent(key, 0, 0)));
        KeyEvent space = new KeyEvent(InputConstants.KEY_SPACE, 0, 0);
        // A key that belongs to no mod binding is also left to vanilla.
        assertFalse(XRayClient.handlePriorityKey(client, KeyboardHandler.PRESS, space));
        // Neither event changed the setting, so the assertTrue below shows that the press itself
        // turned fullbright on.
        assertFalse(XRayConfigManager.get().fullbright);

        // The start hands each key press to handlePriorityKey before vanilla, as the mixin does.
        game.input("key key.evdatra.fullbright");
        assertTrue(XRayConfigManager.get().fullbright);
        assertEquals("Fullbright: ON", client.gui.hud.overlayMessage().getString());
        // The new value is already in config/evdatra.json right after the press, with no tick run
        // in between.
        assertTrue(Files.readString(gameDir.resolve("config/evdatra.json")).contains("\"fullbright\": true"));

        // With a screen open, the press is left to the screen.
        game.input("modmenu");
        // The same press returns false while the screen is open; fullbright is not asserted here.
        assertFalse(XRayClient.handlePriorityKey(client, KeyboardHandler.PRESS, new KeyEvent(key, 0, 0)));
        // Closes the screen so the mouse-binding steps below run with no screen open.
        game.input("escape");

        // A mouse binding is acted on at the end of the tick.
        game.input("bind key.evdatra.fullbright key.mouse.middle");
        game.input("key key.evdatra.fullbright");
        // Still on right after the input: a mouse binding is not handled by handlePriorityKey.
        assertTrue(XRayConfigManager.get().fullbright);
        game.input("tick");
        // The tick handles the click and flips fullbright from on to off.
        assertFalse(XRayConfigManager.get().fullbright);
    }
}
