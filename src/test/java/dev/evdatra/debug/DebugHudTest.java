/*
 * Checks that the debug HUD element draws only while it is switched on by command and while the F3
 * overlay is hidden. Each check draws all registered HUD elements onto a blank image and reads one
 * pixel near the first line's box.
 */
package dev.evdatra.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugHudTest {
    @TempDir
    Path gameDir;

    /** The HUD elements drawn on an empty image: the pixel inside the first line's box. */
    private static int drawnAtTopLeft() {
        // The image starts fully transparent, so a pixel value of 0 means nothing was drawn there.
        BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
        HudElementRegistry.extractAll(new GuiGraphicsExtractor(image, 1), DeltaTracker.ZERO);
        // (3, 3) lies inside the first HUD line's box.
        return image.getRGB(3, 3);
    }

    @Test
    void hudLinesAreDrawnWhileDebugHudIsOn() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        // Ticks pass first so that the HUD would have had time to draw if it were on, which makes
        // the 0 below meaningful.
        game.input("tick 10");
        assertEquals(0, drawnAtTopLeft());
        game.input("/evdatra debug hud on");
        game.input("tick 10");
        // The first line must end with "checks: ok" once ticks have run with the HUD on.
        assertTrue(DebugHud.lines().get(0).endsWith("checks: ok"), DebugHud.lines().toString());
        assertNotEquals(0, drawnAtTopLeft());
        // Hidden while the F3 overlay is up.
        Minecraft.getInstance().debugEntries.toggleOverlay();
        assertEquals(0, drawnAtTopLeft());
    }
}
