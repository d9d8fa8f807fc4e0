// Stand-in for Minecraft 26.x AbstractSelectionList: a scrolling list of equal-height rows. A
// primary click goes to the row under the mouse, keys to the focused row; Up/Down move the
// selection and the wheel or scrollbar scrolls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractScrollArea
        implements ContainerEventHandler {
    /** Space between the list's top edge and the first row. */
    private static final int TOP_PADDING = 4;

    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;
    private E focused;
    private boolean dragging;
    private boolean scrolling;
    private double scrollAmount;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    @Override
    public List<E> children() {
        return Collections.unmodifiableList(children);
    }

    protected void replaceEntries(Collection<E> entries) {
        clearEntries();
        children.addAll(entries);
        setScrollAmount(scrollAmount);
    }

    /** Drops every row and the selection; the focused row stays focused. */
    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + getWidth() / 2 - getRowWidth() / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    protected int getRowTop(int index) {
        return getY() + TOP_PADDING - (int) scrollAmount + index * itemHeight;
    }

    protected int scrollBarX() {
        return getRight() - scrollbarWidth();
    }

    protected int scrollbarWidth() {
        return 6;
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScrollAmount(), amount));
    }

    public int maxScrollAmount() {
        return Math.max(0, children.size() * itemHeight + TOP_PADDING * 2 - getHeight());
    }

    private boolean scrollbarVisible() {
        return maxScrollAmount() > 0;
    }

    /** Scrolls just enough to show the whole of {@code entry}, and lays the rows out. */
    public void ensureVisible(E entry) {
        int index = children.indexOf(entry);
        if (index < 0) return;
        int top = getRowTop(index) - getY() - TOP_PADDING;
        int bottom = getRowTop(index) + itemHeight - getBottom() + TOP_PADDING;
        if (top < 0) setScrollAmount(scrollAmount + top);
        else if (bottom > 0) setScrollAmount(scrollAmount + bottom);
        positionEntries();
    }

    /** Gives every row its rectangle for the current position and scroll. */
    private void positionEntries() {
        for (int i = 0; i < children.size(); i++) {
            E entry = children.get(i);
            entry.setX(getRowLeft());
            entry.setY(getRowTop(i));
            entry.setWidth(getRowWidth());
            entry.setHeight(itemHeight);
        }
    }

    protected E getEntryAtPosition(double x, double y) {
        if (x < getRowLeft() || x > getRowRight() || y < getY() || y >= getBottom()) return null;
        int offset = (int) Math.floor(y - getY()) - TOP_PADDING + (int) scrollAmount;
        int index = offset / itemHeight;
        return offset >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        positionEntries();
        extractListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        extractListItems(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();
        extractListSeparators(graphics);
        if (scrollbarVisible()) {
            int thumb = Math.max(32, getHeight() * getHeight() / (children.size() * itemHeight + TOP_PADDING * 2));
            thumb = Math.min(thumb, getHeight() - 8);
            int thumbY = getY() + (int) (scrollAmount * (getHeight() - thumb) / maxScrollAmount());
            extractScrollbar(graphics, scrollBarX(), scrollbarWidth(), thumbY, thumb);
        }
    }

    /**
     * A flat translucent fill, whereas the game draws the menu list background texture; the
     * separators below are likewise plain lines rather than the game's separator sprites.
     */
    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0x80000000);
    }

    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY() - 1, getRight(), getY(), 0x40FFFFFF);
        graphics.fill(getX(), getBottom(), getRight(), getBottom() + 1, 0x40FFFFFF);
    }

    protected void extractListItems(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight >= getY() && top <= getBottom()) {
                extractItem(graphics, mouseX, mouseY, partialTick, children.get(i));
            }
        }
    }

    protected void extractItem(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, E entry) {
        if (entry == selected) extractSelection(graphics, entry, isFocused() ? 0xFFFFFFFF : 0xFF808080);
        boolean hovered = isMouseOver(mouseX, mouseY) && getEntryAtPosition(mouseX, mouseY) == entry;
        entry.extractContent(graphics, mouseX, mouseY, hovered, partialTick);
    }

    protected void extractSelection(GuiGraphicsExtractor graphics, E entry, int borderColor) {
        graphics.fill(entry.getX(), entry.getY(), entry.getX() + entry.getWidth(), entry.getY() + entry.getHeight(), borderColor);
        graphics.fill(entry.getX() + 1, entry.getY() + 1, entry.getX() + entry.getWidth() - 1,
                entry.getY() + entry.getHeight() - 1, 0xFF000000);
    }

    /**
     * Narrates nothing, unlike the game, which reads out the selected row and its position in the
     * list.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isValidClickButton(event) || !isMouseOver(event.x(), event.y())) return false;
        positionEntries();
        if (scrollbarVisible() && event.x() >= scrollBarX() && event.x() < scrollBarX() + scrollbarWidth()) {
            scrolling = true;
            return true;
        }
        E entry = getEntryAtPosition(event.x(), event.y());
        if (entry != null && entry.mouseClicked(event, doubleClick)) {
            setFocused(entry);
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        scrolling = false;
        return ContainerEventHandler.super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (scrolling) {
            // Drag speed divides by the height less 32 here, whereas the game divides by the
            // height less the scroller's actual height (and never below 1), so the two differ once
            // the scroller grows past 32 px.
            setScrollAmount(scrollAmount + dragY * Math.max(1, maxScrollAmount()) / Math.max(1, getHeight() - 32));
            return true;
        }
        return ContainerEventHandler.super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        setScrollAmount(scrollAmount - verticalAmount * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        positionEntries();
        if (focused != null && focused.keyPressed(event)) return true;
        if (!event.isUp() && !event.isDown() || children.isEmpty()) return false;
        int index = selected == null ? -1 : children.indexOf(selected);
        int next = Math.max(0, Math.min(children.size() - 1, index + (event.isDown() ? 1 : -1)));
        setFocused(children.get(next));
        ensureVisible(children.get(next));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return ContainerEventHandler.super.charTyped(event);
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public E getFocused() {
        return focused;
    }

    /** Focuses a row, which also selects it. */
    @Override
    public void setFocused(GuiEventListener listener) {
        // Focusing a row does not scroll it into view here, unlike the game, which calls
        // ensureVisible when the last input came from the keyboard; only keyPressed scrolls here,
        // so a row focused by Tab can stay off screen.
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        int index = children.indexOf(listener);
        focused = index >= 0 ? children.get(index) : null;
        if (focused != null) {
            focused.setFocused(true);
            setSelected(focused);
        }
    }

    /** Taking the focus (by Tab) focuses the selected row, or the first. */
    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (focused && this.focused == null && !children.isEmpty()) {
            setFocused(selected != null && children.contains(selected) ? selected : children.get(0));
        }
    }

    /** One row: its rectangle is set by the list; the content area is inset by 2 px. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener, LayoutElement {
        private static final int CONTENT_PADDING = 2;

        private int x;
        private int y;
        private int width;
        private int height;
        private boolean focused;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        @Override
        public void setFocused(boolean focused) {
            this.focused = focused;
        }

        @Override
        public boolean isFocused() {
            return focused;
        }

        @Override
        public void setX(int x) {
            this.x = x;
        }

        @Override
        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        public int getContentX() {
            return x + CONTENT_PADDING;
        }

        public int getContentY() {
            return y + CONTENT_PADDING;
        }

        public int getContentWidth() {
            return width - 2 * CONTENT_PADDING;
        }

        public int getContentHeight() {
            return height - 2 * CONTENT_PADDING;
        }

        public int getContentRight() {
            return getContentX() + getContentWidth();
        }

        public int getContentBottom() {
            return getContentY() + getContentHeight();
        }

        public int getContentYMiddle() {
            return getContentY() + getContentHeight() / 2;
        }

        @Override
        public void visitWidgets(Consumer<AbstractWidget> consumer) {
        }
    }
}
