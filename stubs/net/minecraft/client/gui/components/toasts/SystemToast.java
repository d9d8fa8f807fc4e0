// Stand-in for Minecraft 26.x SystemToast: a title/message toast. Showing one prints
// "[toast] <title>: <message>" to standard output.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    private final SystemToastId id;
    private Component title;
    private Component message;

    private SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /** Shows a toast, or replaces the text of the one with the same id. */
    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component message) {
        SystemToast shown = null;
        for (SystemToast toast : manager.toasts()) if (toast.id == id) shown = toast;
        if (shown == null) {
            manager.add(new SystemToast(id, title, message));
        } else {
            shown.title = title;
            shown.message = message;
        }
        // The game's SystemToast draws the toast on screen and prints nothing; this stub only
        // writes its text to standard output.
        System.out.println("[toast] " + title.getString() + (message == null ? "" : ": " + message.getString()));
    }

    public Component getTitle() {
        return title;
    }

    public Component getMessage() {
        return message;
    }

    /** Identity of a kind of toast; toasts of one id replace each other. */
    public static class SystemToastId {
    }
}
