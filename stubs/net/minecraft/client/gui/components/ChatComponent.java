// Stand-in for Minecraft 26.x ChatComponent: the chat log. Each message is kept and printed to
// standard output as "[chat] ...".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    /**
     * Every message is kept here for good, unlike Minecraft's chat, which keeps only the latest
     * hundred.
     */
    private final List<Component> messages = new ArrayList<>();

    public void addClientSystemMessage(Component message) {
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }

    /** Every message so far, oldest first. */
    public List<Component> messages() {
        return Collections.unmodifiableList(messages);
    }

    /** The text of every message so far, oldest first. */
    public List<String> lines() {
        return messages.stream().map(Component::getString).toList();
    }
}
