// Stand-in for Minecraft 26.x KeyEvent: a key press with its GLFW key code, scancode and
// modifier bits.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

public record KeyEvent(int key, int scancode, int modifiers) {
    /** Enter, keypad Enter or Space: the keys that activate the focused control. */
    public boolean isSelection() {
        return key == InputConstants.KEY_SPACE || key == InputConstants.KEY_RETURN
                || key == InputConstants.KEY_NUMPADENTER;
    }

    public boolean isEscape() {
        return key == InputConstants.KEY_ESCAPE;
    }

    public boolean isLeft() {
        return key == InputConstants.KEY_LEFT;
    }

    public boolean isRight() {
        return key == InputConstants.KEY_RIGHT;
    }

    public boolean isUp() {
        return key == InputConstants.KEY_UP;
    }

    public boolean isDown() {
        return key == InputConstants.KEY_DOWN;
    }

    public boolean hasShiftDown() {
        return (modifiers & InputConstants.MOD_SHIFT) != 0;
    }
}
