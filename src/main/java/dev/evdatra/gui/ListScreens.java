package dev.evdatra.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Shared dimensions for the browse-and-select screens: title band, controls band, search row,
 * list and footer.
 */
final class ListScreens {
    /** Rows the list must show at normal metrics. */
    private static final int MIN_COMFORTABLE_ROWS = 5;
    /** Search-row filter button width ceiling. */
    private static final int FILTER_MAX_WIDTH = 120;

    private ListScreens() {}

    /**
     * Normal metrics when {@code MIN_COMFORTABLE_ROWS} list rows fit under the search row after
     * the controls, else compact.
     */
    static GuiLayout metrics(int screenHeight, Font font, int controlsHeight) {
        GuiLayout m = GuiLayout.NORMAL;
        // The 20 is the search row height that searchRow uses.
        int listTop = controlsTop(m, font) + controlsHeight + 20 + listGap(m);
        int listHeight = footerY(m, screenHeight) - listGap(m) - listTop;
        // At normal metrics, five rows need 5 × 36 = 180 px of list. A screen 400 high gives
        // footerY 372 and a list bottom of 366.
        return listHeight >= MIN_COMFORTABLE_ROWS * rowHeight(m) ? GuiLayout.NORMAL : GuiLayout.COMPACT;
    }

    static int titleY(GuiLayout m) {
        return m.compact ? 6 : 12;
    }

    static int controlsTop(GuiLayout m, Font font) {
        return titleY(m) + font.lineHeight + (m.compact ? 4 : 7);
    }

    static int listGap(GuiLayout m) {
        return m.compact ? 4 : 6;
    }

    static int footerY(GuiLayout m, int screenHeight) {
        // The footer sits 24 or 28 above the bottom edge, leaving room for the 20-high Done
        // button.
        return screenHeight - (m.compact ? 24 : 28);
    }

    static int rowHeight(GuiLayout m) {
        return m.compact ? BlockListWidget.COMPACT_ROW_HEIGHT : BlockListWidget.ROW_HEIGHT;
    }

    /** Search/filter layout shared by every browser-like screen; returns the row's bottom. */
    static int searchRow(int left, int y, int width, AbstractWidget search, AbstractWidget filter) {
        // The filter gets a third of the width, capped at 120. Width 300 gives 100, and width 480
        // gives 120.
        int filterWidth = Math.min(FILTER_MAX_WIDTH, width / 3);
        // Search takes the rest minus a 4px gap. At width 480 that is 356.
        GuiLayout.place(search, width - filterWidth - 4, 20, left, y);
        GuiLayout.place(filter, filterWidth, 20, left + width - filterWidth, y);
        return y + 20;
    }
}
