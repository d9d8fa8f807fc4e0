// Stand-in for Minecraft 26.x NarratableEntry: a screen element the narrator can read.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    void updateNarration(NarrationElementOutput output);
}
