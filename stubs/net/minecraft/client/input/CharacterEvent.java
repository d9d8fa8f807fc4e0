// Stand-in for Minecraft 26.x CharacterEvent: one typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
