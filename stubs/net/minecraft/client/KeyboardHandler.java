// Stand-in for Minecraft 26.x KeyboardHandler: routes key presses and typed characters to the
// open screen, or to the key bindings when no screen is open; holds the clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    /** GLFW key actions. */
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int REPEAT = 2;

    private final Minecraft minecraft;
    /**
     * Held in this field here; the game reads and writes the system clipboard through GLFW.
     */
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        // The window handle is never checked here; the game ignores key events from windows other
        // than its own.
        if (event.key() == InputConstants.KEY_TAB) minecraft.setLastInputType(InputType.KEYBOARD_TAB);
        else if (event.isLeft() || event.isRight() || event.isUp() || event.isDown()) minecraft.setLastInputType(InputType.KEYBOARD_ARROW);
        if (action == RELEASE) return;
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.keyPressed(event);
        else if (action == PRESS) KeyMapping.click(InputConstants.getKey(event));
    }

    public void charTyped(long window, CharacterEvent event) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.charTyped(event);
    }
}
