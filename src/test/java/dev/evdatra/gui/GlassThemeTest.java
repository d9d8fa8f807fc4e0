/*
 * Checks that the glass look is active only while one of the mod's own screens is open, and that a
 * vanilla screen switches it off. Then it draws the backdrop and a button directly onto ARGB
 * images and reads single pixels. From these it checks the gradient, the tint, the rounded
 * corners, the hover change and the button's bounds.
 */
package dev.evdatra.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The glass mixins paint through GlassTheme, and only on the mod's own screens. */
class GlassThemeTest {
    @TempDir
    Path gameDir;

    @Test
    void glassPaintsTheModsScreensOnly() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        // With no screen open after boot, the theme is off.
        assertFalse(GlassTheme.active());
        // The mod menu entry opens the mod's own screen, which the theme claims.
        game.input("modmenu");
        assertTrue(GlassTheme.active());
        assertTrue(GlassTheme.owns(Minecraft.getInstance().gui.screen()));
        ConfirmScreen vanilla = new ConfirmScreen(yes -> { }, Component.literal("Vanilla"), Component.empty());
        Minecraft.getInstance().gui.setScreen(vanilla);
        // Opening a vanilla confirm screen turns the theme off again.
        assertFalse(GlassTheme.active());

        // What GlassScreenMixin and GlassButtonMixin draw in place of the vanilla background and sprite.
        BufferedImage image = new BufferedImage(120, 100, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, 1);
        GlassTheme.backdrop(graphics, 120, 100);
        int top = image.getRGB(60, 2);
        int bottom = image.getRGB(60, 97);
        // Alpha is the top byte. The backdrop is more than half opaque at the top and more opaque
        // still at the bottom.
        assertTrue(top >>> 24 > 0x80 && bottom >>> 24 > (top >>> 24));
        // The low byte of an ARGB pixel is blue, and it is stronger in the top band than at the
        // bottom.
        assertTrue((top & 0xFF) > (bottom & 0xFF), "the accent tint lies over the top band");

        BufferedImage plain = new BufferedImage(60, 30, BufferedImage.TYPE_INT_ARGB);
        BufferedImage hovered = new BufferedImage(60, 30, BufferedImage.TYPE_INT_ARGB);
        // The two calls differ only in the second boolean, so any change at the centre pixel comes
        // from the hover state.
        GlassTheme.button(new GuiGraphicsExtractor(plain, 1), 0, 0, 60, 20, true, false, false);
        GlassTheme.button(new GuiGraphicsExtractor(hovered, 1), 0, 0, 60, 20, true, true, false);
        // The corner pixel keeps zero alpha.
        assertEquals(0, plain.getRGB(0, 0) >>> 24, "rounded corners stay clear");
        assertTrue(plain.getRGB(30, 10) >>> 24 > 0);
        assertNotEquals(plain.getRGB(30, 10), hovered.getRGB(30, 10));
        // The button is 20 high in a 30-high image, so row 25 lies below it and must stay empty.
        assertEquals(0, plain.getRGB(30, 25) >>> 24, "nothing below the button");
    }
}
