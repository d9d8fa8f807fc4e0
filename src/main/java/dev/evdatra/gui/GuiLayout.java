/*
 * Spacing and placement helpers for the mod's screens. NORMAL and COMPACT are the two fixed sets
 * of gap sizes, and row splits a width into equal button cells. The preset helpers label and
 * narrate a preset slot from XRayConfigManager.get() at call time, marking the active one;
 * updatePresetButton needs the button to be sized already, since it fits the label to that width.
 * Panel is a Layout that keeps its children at fixed offsets from its own origin as it moves.
 */
package dev.evdatra.gui;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.Layout;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.network.chat.Component;

/**
 * Layout primitives shared by the EvdaTra screens: density-aware spacing
 * and equal-cell button rows.
 */
final class GuiLayout {
    static final int MARGIN = 8;
    static final int BUTTON_HEIGHT = 20;
    /** Gap between cells in a button row. */
    static final int CELL_GAP = 4;
    static final int SCROLLBAR_RESERVE = 10;

    /**
     * Argument order: compact, rowGap, sectionGap, labelGap, titleGap, edge.
     */
    static final GuiLayout NORMAL = new GuiLayout(false, 5, 10, 4, 16, 8);
    static final GuiLayout COMPACT = new GuiLayout(true, 3, 5, 2, 8, 4);

    final boolean compact;
    final int rowGap;
    final int sectionGap;
    final int labelGap;
    final int titleGap;
    final int edge;

    private GuiLayout(boolean compact, int rowGap, int sectionGap,
                      int labelGap, int titleGap, int edge) {
        this.compact = compact;
        this.rowGap = rowGap;
        this.sectionGap = sectionGap;
        this.labelGap = labelGap;
        this.titleGap = titleGap;
        this.edge = edge;
    }

    static int contentWidth(int screenWidth, int max) {
        // Leaves an 8-px margin on each side, but never goes below 40. Example: a 30-px screen
        // gives 14, clamped up to 40, which is wider than the screen.
        return Math.max(40, Math.min(max, screenWidth - MARGIN * 2));
    }

    /** Divide a finite width into equal button cells; the last cell takes the remainder. */
    static int row(int x, int y, int width, AbstractWidget... widgets) {
        int count = widgets.length;
        // Example: width 301 with 4 widgets gives cell (301 - 12) / 4 = 72; the last cell starts
        // at 228 and ends at 301, so it is 73 wide. With no widgets, the division by count throws
        // ArithmeticException.
        int cell = (width - CELL_GAP * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            int left = x + i * (cell + CELL_GAP);
            int right = i == count - 1 ? x + width : left + cell;
            place(widgets[i], right - left, BUTTON_HEIGHT, left, y);
        }
        // Returns the bottom edge of the row, so callers can add a gap and start the next row
        // there.
        return y + BUTTON_HEIGHT;
    }

    /** All presets share one footprint; long custom names are shortened with an ellipsis. */
    static void updatePresetButton(Button button, Font font, int index) {
        XRayConfig config = XRayConfigManager.get();
        String key = index == config.activePreset
                ? "button.evdatra.preset_active"
                : "button.evdatra.preset";
        String name = config.presets.get(index).name;
        Component full = Component.translatable(key, name);
        // Keeps 8 px of the button width clear as padding.
        int available = button.getWidth() - 8;
        if (font.width(full) <= available) {
            button.setMessage(full);
            // Clears any tooltip left from an earlier shortened label once the full name fits.
            button.setTooltip(null);
            return;
        }
        // Used if not even one code point plus the ellipsis fits.
        Component shortened = Component.translatable(key, "…");
        // Trims one code point at a time from the end, so surrogate pairs stay whole, and keeps at
        // least one code point; stripTrailing stops a space from sitting before the ellipsis.
        for (int end = name.offsetByCodePoints(name.length(), -1);
             end > 0;
             end = name.offsetByCodePoints(end, -1)) {
            Component candidate = Component.translatable(
                    key, name.substring(0, end).stripTrailing() + "…");
            if (font.width(candidate) <= available) {
                shortened = candidate;
                break;
            }
        }
        button.setMessage(shortened);
        // The tooltip shows the full name whenever the label was shortened.
        button.setTooltip(Tooltip.create(Component.literal(name)));
    }

    static Button.Builder presetButton(int index, Button.OnPress onPress) {
        return Button.builder(Component.empty(), onPress)
                .createNarration(ignored -> {
                    XRayConfig config = XRayConfigManager.get();
                    String key = index == config.activePreset
                            ? "button.evdatra.preset_active"
                            : "button.evdatra.preset";
                    return Button.wrapDefaultNarrationMessage(
                            Component.translatable(key, config.presets.get(index).name));
                });
    }

    static void place(AbstractWidget widget, int width, int height, int x, int y) {
        widget.setRectangle(width, height, x, y);
    }

    static double scrollAmount(AbstractSelectionList<?> list) {
        return list.scrollAmount();
    }

    /**
     * A layout whose children keep their offsets relative to the panel's
     * position; its height grows to fit them.
     */
    static final class Panel implements Layout {
        private record Placed(LayoutElement element, int dx, int dy) {
        }

        private final List<Placed> children = new ArrayList<>();
        private final int width;
        private int height;
        private int x;
        private int y;

        Panel(int width) {
            this.width = width;
        }

        <T extends LayoutElement> T add(T element) {
            // The element's position at add time is taken as its offset within the panel, so
            // elements should be positioned in panel-local coordinates before they are added.
            children.add(new Placed(element, element.getX(), element.getY()));
            // The height grows to the lowest child bottom edge; the width stays as given.
            height = Math.max(height, element.getY() + element.getHeight());
            element.setPosition(x + element.getX(), y + element.getY());
            return element;
        }

        @Override
        public void visitChildren(Consumer<LayoutElement> visitor) {
            children.forEach(child -> visitor.accept(child.element));
        }

        @Override
        public void removeChildren() {
            children.clear();
            // Clears children and height but keeps the panel's position.
            height = 0;
        }

        @Override
        public void setX(int x) {
            this.x = x;
            // Children are placed from their stored offsets, not their current positions, so
            // moving the panel again does not add up offsets.
            children.forEach(child -> child.element.setX(x + child.dx));
        }

        @Override
        public void setY(int y) {
            this.y = y;
            children.forEach(child -> child.element.setY(y + child.dy));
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
    }
}
