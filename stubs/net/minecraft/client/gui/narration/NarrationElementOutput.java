// Stand-in for Minecraft 26.x NarrationElementOutput: collects what a widget says to the
// narrator.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
