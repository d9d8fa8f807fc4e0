// Stand-in for the Minecraft 26.x HUD part of Gui: the action-bar overlay message and the chat.
// Both are printed to standard output as "[overlay] ..." and "[chat] ...".
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/**
 * Ignores animateColor and keeps the message forever; the game cycles its colour and fades it out.
 */
public class Hud {
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;
    private boolean hidden;

    /** Whether the HUD is hidden (F1). */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        System.out.println("[overlay] " + message.getString());
    }

    /** The last overlay message, or null. */
    public Component overlayMessage() {
        return overlayMessage;
    }

    public ChatComponent getChat() {
        return chat;
    }
}
