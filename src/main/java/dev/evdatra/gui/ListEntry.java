package dev.evdatra.gui;

import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Shared row behavior for the block lists: click and key hooks for subclasses and accessors
 * for the row's content area.
 */
public abstract class ListEntry<E extends ListEntry<E>> extends ObjectSelectionList.Entry<E> {
    /** Key facts passed to {@link #keyInput}. */
    public record Keys(boolean selection, boolean left, boolean right) {}

    /**
     * The default returns false, leaving the click unhandled.
     */
    protected boolean primaryClick(double mouseX, double mouseY) {
        return false;
    }

    /**
     * The default returns false, leaving the key unhandled.
     */
    protected boolean keyInput(Keys keys) {
        return false;
    }

    /**
     * These forward to the superclass content-area getters for subclasses.
     */
    protected int contentX() { return getContentX(); }
    protected int contentY() { return getContentY(); }
    protected int contentWidth() { return getContentWidth(); }
    protected int contentHeight() { return getContentHeight(); }
    protected int contentRight() { return getContentRight(); }
    protected int contentBottom() { return getContentBottom(); }
    protected int contentYMiddle() { return getContentYMiddle(); }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // Only the primary (left) button, 0, reaches primaryClick. Every other button returns false.
        boolean primary = event.button() == 0;
        return primary && primaryClick(event.x(), event.y());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Subclasses see only these three key facts.
        return keyInput(new Keys(event.isSelection(), event.isLeft(), event.isRight()));
    }
}
