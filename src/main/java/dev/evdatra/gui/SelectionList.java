/*
 * Public wrappers expose the list's protected position and size so the mod's screens can lay it
 * out, and the scrollbar is drawn 2 pixels in from the list's right edge.
 */
package dev.evdatra.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ObjectSelectionList;

/** Accessors over the vanilla selection list used by the mod's screens. */
public abstract class SelectionList<E extends ObjectSelectionList.Entry<E>> extends ObjectSelectionList<E> {
    protected SelectionList(Minecraft minecraft, int width, int height, int top, int rowHeight) {
        super(minecraft, width, height, top, rowHeight);
    }

    public int listWidth() { return getWidth(); }
    public int listX() { return getX(); }
    public int listY() { return getY(); }
    public int listHeight() { return getHeight(); }
    public int listRight() { return getRight(); }
    public void placeAt(int x) { setX(x); }

    @Override
    protected int scrollBarX() {
        return listRight() - scrollbarWidth() - 2;
    }
}
