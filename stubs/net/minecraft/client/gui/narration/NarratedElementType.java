// Stand-in for Minecraft 26.x NarratedElementType: the part of a narration a text is.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    /**
     * Only TITLE here; the game's enum also has POSITION, HINT and USAGE.
     */
    TITLE
}
