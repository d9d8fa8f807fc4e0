// Stand-in for Minecraft 26.x ClickEvent: what clicking chat text does.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
