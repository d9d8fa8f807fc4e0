// Stand-in for Minecraft 26.x HoverEvent: what hovering chat text shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
