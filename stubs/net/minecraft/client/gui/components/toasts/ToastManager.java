// Stand-in for Minecraft 26.x ToastManager: the toasts shown in the corner of the screen.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToastManager {
    /**
     * Unlike the game's, toasts here never expire or leave.
     */
    private final List<SystemToast> toasts = new ArrayList<>();

    void add(SystemToast toast) {
        toasts.add(toast);
    }

    /** The toasts shown so far, oldest first; an updated toast stays where it was. */
    public List<SystemToast> toasts() {
        return Collections.unmodifiableList(toasts);
    }
}
