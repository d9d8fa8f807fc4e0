// Stand-in for Minecraft (blaze3d): builds a batch of vertices.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    public boolean isCurrentBatchEmpty() {
        // Always true in this stub; Minecraft's builder answers from the vertices it holds.
        return true;
    }
}
