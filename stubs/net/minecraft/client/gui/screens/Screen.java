// Stand-in for Minecraft 26.x Screen: a full-window GUI. init() lays it out at the window size
// (again on every show and resize); input goes to its widgets; Escape calls onClose() and Tab
// moves the focus.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out for a window of the given GUI size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        // With no Minecraft given, this stub makes a fresh Font; the game's Screen always takes
        // minecraft.font.
        this.font = minecraft != null ? minecraft.font : new Font();
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused((GuiEventListener) null);
        init();
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return children;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Leaves the screen; by default back to the game. */
    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** In a world, a dark veil over it; outside one (title screen), the menu background. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft != null && minecraft.level == null) extractMenuBackground(graphics);
        else extractTransparentBackground(graphics);
    }

    protected void extractMenuBackground(GuiGraphicsExtractor graphics) {
        // The game draws the menu background texture here; this stub fills one flat dark grey.
        graphics.fill(0, 0, width, height, 0xFF202020);
    }

    /** The dark veil over the world behind an in-game screen. */
    public void extractTransparentBackground(GuiGraphicsExtractor graphics) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (super.keyPressed(event)) return true;
        // Only Tab moves the focus in this stub; the game's Screen also moves it with the arrow
        // keys.
        if (event.key() == InputConstants.KEY_TAB) {
            moveFocus(event.hasShiftDown() ? -1 : 1);
            return true;
        }
        return false;
    }

    /** Moves the focus to the next (or previous) control that takes input. */
    private void moveFocus(int step) {
        List<GuiEventListener> leaves = new ArrayList<>();
        collectFocusable(children, leaves);
        if (leaves.isEmpty()) return;
        GuiEventListener current = getFocused();
        while (current instanceof ContainerEventHandler container && !(current instanceof AbstractSelectionList<?>)
                && container.getFocused() != null) {
            current = container.getFocused();
        }
        int index = leaves.indexOf(current);
        GuiEventListener next = leaves.get(Math.floorMod(index < 0 && step < 0 ? 0 : index + step, leaves.size()));
        for (GuiEventListener child : children) {
            if (child == next) {
                setFocused(next);
            } else if (child instanceof ContainerEventHandler container && container.children().contains(next)) {
                setFocused(child);
                container.setFocused(next);
            }
        }
    }

    private static void collectFocusable(List<? extends GuiEventListener> from, List<GuiEventListener> into) {
        for (GuiEventListener child : from) {
            if (child instanceof AbstractSelectionList<?> list) {
                if (!list.children().isEmpty()) into.add(list);
            } else if (child instanceof ContainerEventHandler container) {
                collectFocusable(container.children(), into);
            } else if (child instanceof AbstractWidget widget && widget.isActive()) {
                into.add(widget);
            }
        }
    }
}
