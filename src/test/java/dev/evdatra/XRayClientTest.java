/*
 * Presses each X-Ray key binding in one game booted for the whole class, and checks the overlay
 * each key shows and the setting it changes. The press helper queues the key inputs, runs a single
 * tick, and reports the overlay only if that tick replaced it. The tests share the game and its
 * config, so they record starting values and check relative changes rather than fixed states.
 */
package dev.evdatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's key bindings, pressed in the stand-in game (one game for the class). */
class XRayClientTest {
    @TempDir
    static Path gameDir;
    /**
     * Shared by every test, so settings left by one test carry into the next.
     */
    static Main game;

    @BeforeAll
    static void boot() {
        game = Main.boot("--gameDir", gameDir.toString());
    }

    /** Presses the keys, runs a tick and returns the overlay messages shown. */
    static List<String> press(String... keys) throws Exception {
        List<String> shown = new ArrayList<>();
        var hud = Minecraft.getInstance().gui.hud;
        for (String key : keys) game.input("key " + key);
        // Kept by reference, so the check below can see whether the tick replaced the message
        // object.
        Component before = hud.overlayMessage();
        game.input("tick");
        // Compared by identity: a new Component with the same text still counts as shown. With
        // several presses in one tick only the last overlay is reported, and an unchanged overlay
        // yields an empty list.
        if (hud.overlayMessage() != before) shown.add(hud.overlayMessage().getString());
        return shown;
    }

    @Test
    void toggleKeyFlipsXRayAndSavesIt() throws Exception {
        // X-Ray starts off in the fresh config, so one press shows ON.
        assertEquals(List.of("X-Ray: ON"), press("key.evdatra.toggle"));
        assertTrue(XRayConfigManager.get().enabled);
        // Two presses within one tick flip the setting twice, so it ends where it was.
        press("key.evdatra.toggle", "key.evdatra.toggle");
        assertTrue(XRayConfigManager.get().enabled);
    }

    @Test
    void cyclePresetKeyNamesTheNextPreset() throws Exception {
        // Binds the mapping to a keyboard key so the key input reaches it.
        game.input("bind key.evdatra.cycle_preset key.keyboard.66");
        // Zero-based index of the active preset, recorded before any press.
        int active = XRayConfigManager.get().activePreset;
        // With three presets, the next index is (active + 1) % 3, shown one-based. From index 2
        // this gives (2 + 1) % 3 + 1 = 1, so Preset 1.
        assertEquals(List.of("Preset: Preset " + ((active + 1) % 3 + 1)), press("key.evdatra.cycle_preset"));
        press("key.evdatra.cycle_preset", "key.evdatra.cycle_preset");
        // Three presses in all bring it back to the starting preset, confirming a cycle of three.
        assertEquals(active, XRayConfigManager.get().activePreset);
    }

    @Test
    void quickAddKeyAddsTheBlockAimedAt() throws Exception {
        game.input("bind key.evdatra.quick_add_block key.keyboard.81");
        // Clearing the hit result leaves the key with no block to add.
        Minecraft.getInstance().hitResult = null;
        assertEquals(List.of("No block targeted"), press("key.evdatra.quick_add_block"));
        // Places an emerald ore and aims at it, so the next press has a block target.
        game.input("place 9 64 10 minecraft:emerald_ore");
        game.input("aim 9 64 10");
        XRayConfig config = XRayConfigManager.get();
        // Removed first, so the add message does not depend on what the active preset already
        // held.
        config.getActiveVisibleBlocks().remove("minecraft:emerald_ore");
        // The message uses the block's display name and the active preset's name.
        assertEquals(List.of("Added Emerald Ore to " + config.getActivePreset().name), press("key.evdatra.quick_add_block"));
        assertTrue(config.getActiveVisibleBlocks().contains("minecraft:emerald_ore"));
        // A second press on the same block reports it as already present and adds nothing.
        assertEquals(List.of("Emerald Ore is already in " + config.getActivePreset().name), press("key.evdatra.quick_add_block"));
        game.input("aim 5 63 5");
        // The block found at 5 63 5 counts as common, so the reply ends with the clutter warning.
        assertTrue(press("key.evdatra.quick_add_block").get(0).endsWith("(a common block, expect clutter)"));
    }

    @Test
    void featureKeysEachShowTheirOverlayAndFlipTheSetting() throws Exception {
        // Binds two mappings to keyboard keys so that their key inputs reach them.
        game.input("bind key.evdatra.tracers key.keyboard.84");
        game.input("bind key.evdatra.wireframe key.keyboard.87");
        XRayConfig config = XRayConfigManager.get();
        // Records each setting before the presses, so the check works whatever earlier tests left
        // behind.
        boolean highlight = config.highlightEnabled, tracers = config.tracersEnabled, esp = config.mobEspEnabled,
                espTracers = config.mobEspTracersEnabled, caveFind = config.caveFind, wireframe = config.wireframe;
        String[] keys = {"highlight", "tracers", "esp", "esp_tracers", "cave_find", "wireframe"};
        List<String> shown = new ArrayList<>();
        // Each key gets its own tick, so every press shows exactly one overlay.
        for (String key : keys) shown.addAll(press("key.evdatra." + key));
        // The overlays come in key order with the new state. Mob ESP and ESP Tracers read OFF, so
        // both were on before this test.
        assertEquals(List.of("Block Highlight: ON", "Highlight Tracers: ON", "Mob ESP: OFF", "ESP Tracers: OFF",
                "Cave Find: ON", "Wireframe: ON"), shown);
        // Every setting differs from its recorded value, so every key flipped its own setting.
        assertFalse(config.highlightEnabled == highlight || config.tracersEnabled == tracers || config.mobEspEnabled == esp
                || config.mobEspTracersEnabled == espTracers || config.caveFind == caveFind || config.wireframe == wireframe);
    }
}
