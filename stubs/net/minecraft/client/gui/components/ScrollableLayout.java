// Stand-in for Minecraft 26.x ScrollableLayout: shows a layout in a viewport of at most
// maxHeight, scrolled by the mouse wheel or the scrollbar. Its single widget holds the layout's
// widgets and passes input on to them.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.Layout;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ScrollableLayout implements Layout {
    /** Room beside the content for the scrollbar. */
    private static final int SCROLLBAR_SPACE = 10;
    private static final int SCROLLBAR_WIDTH = 6;

    private final Layout content;
    private final int maxHeight;
    private final Container container;

    public ScrollableLayout(Minecraft minecraft, Layout content, int maxHeight) {
        this.content = content;
        this.maxHeight = maxHeight;
        this.container = new Container();
    }

    @Override
    public void arrangeElements() {
        content.arrangeElements();
        container.setSize(content.getWidth() + SCROLLBAR_SPACE, Math.min(content.getHeight(), maxHeight));
        container.setScrollAmount(container.scrollAmount);
    }

    @Override
    public void visitChildren(Consumer<LayoutElement> visitor) {
        visitor.accept(container);
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> consumer) {
        consumer.accept(container);
    }

    @Override
    public void setX(int x) {
        container.setX(x);
    }

    @Override
    public void setY(int y) {
        container.setY(y);
    }

    @Override
    public int getX() {
        return container.getX();
    }

    @Override
    public int getY() {
        return container.getY();
    }

    @Override
    public int getWidth() {
        return container.getWidth();
    }

    @Override
    public int getHeight() {
        return container.getHeight();
    }

    /** The viewport widget: draws the visible part of the content and routes input into it. */
    public final class Container extends AbstractWidget implements ContainerEventHandler {
        private GuiEventListener focused;
        private boolean dragging;
        private boolean scrolling;
        private double scrollAmount;

        Container() {
            super(0, 0, 0, 0, Component.empty());
        }

        @Override
        public List<AbstractWidget> children() {
            List<AbstractWidget> widgets = new ArrayList<>();
            content.visitWidgets(widgets::add);
            return widgets;
        }

        public double scrollAmount() {
            return scrollAmount;
        }

        public int maxScrollAmount() {
            return Math.max(0, content.getHeight() - getHeight());
        }

        public void setScrollAmount(double amount) {
            scrollAmount = Math.max(0, Math.min(maxScrollAmount(), amount));
            content.setPosition(getX(), getY() - (int) scrollAmount);
        }

        /** Scrolls just enough to show the whole of {@code widget}. */
        public void scrollToShow(AbstractWidget widget) {
            int top = widget.getY() - getY();
            int bottom = widget.getBottom() - getBottom();
            if (top < 0) setScrollAmount(scrollAmount + top);
            else if (bottom > 0) setScrollAmount(scrollAmount + Math.min(bottom, top));
        }

        @Override
        public void setX(int x) {
            super.setX(x);
            setScrollAmount(scrollAmount);
        }

        @Override
        public void setY(int y) {
            super.setY(y);
            setScrollAmount(scrollAmount);
        }

        private int scrollBarX() {
            return getRight() - SCROLLBAR_WIDTH;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean inside = isMouseOver(mouseX, mouseY);
            graphics.enableScissor(getX(), getY(), getRight(), getBottom());
            for (AbstractWidget widget : children()) {
                widget.extractRenderState(graphics, inside ? mouseX : -1, inside ? mouseY : -1, partialTick);
            }
            graphics.disableScissor();
            if (maxScrollAmount() > 0) {
                int thumb = Math.max(16, getHeight() * getHeight() / content.getHeight());
                int thumbY = getY() + (int) (scrollAmount * (getHeight() - thumb) / maxScrollAmount());
                graphics.fill(scrollBarX(), getY(), getRight(), getBottom(), 0x40000000);
                graphics.fill(scrollBarX(), thumbY, getRight(), thumbY + thumb, 0xFFA0A0A0);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            if (!isMouseOver(event.x(), event.y())) return false;
            if (event.button() == 0 && maxScrollAmount() > 0 && event.x() >= scrollBarX()) {
                scrolling = true;
                return true;
            }
            return ContainerEventHandler.super.mouseClicked(event, doubleClick);
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            scrolling = false;
            return ContainerEventHandler.super.mouseReleased(event);
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
            if (scrolling) {
                setScrollAmount(scrollAmount + dragY * Math.max(1, content.getHeight()) / Math.max(1, getHeight()));
                return true;
            }
            return ContainerEventHandler.super.mouseDragged(event, dragX, dragY);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            if (!isMouseOver(mouseX, mouseY)) return false;
            if (ContainerEventHandler.super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
            setScrollAmount(scrollAmount - verticalAmount * 10);
            return true;
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            return ContainerEventHandler.super.keyPressed(event);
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
        public GuiEventListener getFocused() {
            return focused;
        }

        @Override
        public void setFocused(GuiEventListener listener) {
            if (focused == listener) return;
            if (focused != null) focused.setFocused(false);
            if (listener != null) listener.setFocused(true);
            focused = listener;
        }

        @Override
        public void setFocused(boolean focused) {
            super.setFocused(focused);
            if (!focused) setFocused(null);
        }
    }
}
