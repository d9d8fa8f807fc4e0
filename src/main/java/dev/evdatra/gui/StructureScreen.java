/*
 * Lets the user choose which structure groups the structure finder tracks, and switch the finder
 * and its tracers on or off. init lays out, from top to bottom, the two toggle buttons, a status
 * line, a search box with an all/selected filter button, the scrolling list and a Done button.
 * Typing in the search box or pressing the filter button calls refresh, which picks the visible
 * rows from a fixed row set. Selection is kept in the config's structure set, and clicking a row
 * or pressing a selection key on it adds or removes the whole group and saves.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.Mc;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.StructureFinder;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class StructureScreen extends Screen {
    private static final int DONE_MAX_WIDTH = 200;

    private final Screen parent;
    private StructureList list;
    /**
     * These are held in fields so that each run of init can restore the search text and filter
     * into the new widgets.
     */
    private String query = "";
    private boolean selectedOnly;
    private int titleY;
    private int infoY;

    public StructureScreen(Screen parent) {
        super(Component.translatable("screen.evdatra.structures"));
        this.parent = parent;
    }

    private static Component state(String key, boolean enabled) {
        return Component.translatable(key, Component.translatable(enabled ? "options.on" : "options.off"));
    }

    @Override
    protected void init() {
        XRayConfig config = XRayConfigManager.get();
        int contentWidth = GuiLayout.contentWidth(width, 480);
        int left = (width - contentWidth) / 2;
        // The extra height is one button row, two row gaps and one text line, which is the space
        // the toggle row and the status line take below the title.
        GuiLayout layout = ListScreens.metrics(height, font, GuiLayout.BUTTON_HEIGHT + 2 * GuiLayout.NORMAL.rowGap + font.lineHeight);
        titleY = ListScreens.titleY(layout);
        int y = ListScreens.controlsTop(layout, font);

        int footerY = ListScreens.footerY(layout, height);
        Button finder = Button.builder(state("option.evdatra.structure_finder", config.structureFinderEnabled), b -> {
            config.structureFinderEnabled = !config.structureFinderEnabled;
            XRayConfigManager.save();
            b.setMessage(state("option.evdatra.structure_finder", config.structureFinderEnabled));
        }).build();
        Button tracers = Button.builder(state("option.evdatra.tracers", config.structureTracersEnabled), b -> {
            config.structureTracersEnabled = !config.structureTracersEnabled;
            XRayConfigManager.save();
            b.setMessage(state("option.evdatra.tracers", config.structureTracersEnabled));
        }).build();
        // Both toggles are disabled whenever the finder is unavailable, but they still show their
        // stored state.
        finder.active = tracers.active = StructureFinder.available();
        y = GuiLayout.row(left, y, contentWidth, finder, tracers) + layout.rowGap;
        addRenderableWidget(finder);
        addRenderableWidget(tracers);

        infoY = y;
        // This skips one text line for the status text, which info rebuilds every frame at infoY.
        y += font.lineHeight + layout.rowGap;
        EditBox search = new EditBox(font, 0, 0, 0, 20, Component.translatable("screen.evdatra.search"));
        search.setHint(Component.translatable("screen.evdatra.search"));
        search.setMaxLength(200);
        search.setValue(query);
        Button filter = Button.builder(filterLabel(), b -> {
            selectedOnly = !selectedOnly;
            b.setMessage(filterLabel());
            refresh();
        }).build();
        y = ListScreens.searchRow(left, y, contentWidth, search, filter) + ListScreens.listGap(layout);
        addRenderableWidget(search);
        addRenderableWidget(filter);

        // The list gets whatever height remains between the search row and the footer, less one
        // gap. It is floored at 0 for very short windows.
        list = addRenderableWidget(new StructureList(minecraft, contentWidth, Math.max(0, footerY - ListScreens.listGap(layout) - y), y, ListScreens.rowHeight(layout)));
        list.placeAt(left);
        // The responder is attached after setValue and after the list exists, so restoring the
        // query does not trigger a refresh. The explicit refresh below fills the list once.
        search.setResponder(value -> {
            query = value;
            refresh();
        });
        refresh();

        int doneWidth = Math.min(DONE_MAX_WIDTH, contentWidth);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds((width - doneWidth) / 2, footerY, doneWidth, GuiLayout.BUTTON_HEIGHT).build());
        setInitialFocus(search);
    }

    private Component filterLabel() {
        return Component.translatable(selectedOnly ? "button.evdatra.selected" : "button.evdatra.all_structures");
    }

    private void refresh() {
        // Guards against calls made before init has created the list.
        if (list != null) list.filter(query, selectedOnly);
    }

    private Component info() {
        if (!StructureFinder.available()) return Component.translatable("label.evdatra.structures_singleplayer");
        if (!XRayConfigManager.get().structureFinderEnabled) return Component.translatable("label.evdatra.structures_off");
        return Component.translatable("label.evdatra.structures_found", StructureFinder.found().size());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);
        GlassTheme.title(g, font, title, width / 2, titleY);
        g.centeredText(font, info(), width / 2, infoY, GlassTheme.TEXT_MUTED);
    }

    @Override
    public void onClose() {
        // Saving here covers every way of leaving the screen, including Escape, which also calls
        // onClose.
        XRayConfigManager.save();
        Mc.setScreen(minecraft, parent);
    }

    private static final class StructureList extends SelectionList<StructureList.Row> {
        private static final int ROW_INSET = 12;
        /**
         * Rows are built once from the finder's groups, and filtering only chooses among them.
         * Each Row therefore keeps its precomputed details text.
         */
        private final List<Row> rows = StructureFinder.groups().stream().map(Row::new).toList();

        StructureList(Minecraft minecraft, int width, int height, int top, int rowHeight) {
            super(minecraft, width, height, top, rowHeight);
        }

        @Override
        public int getRowWidth() {
            return listWidth() - 2 * ROW_INSET;
        }

        void filter(String query, boolean selectedOnly) {
            // An empty needle matches every row, because contains("") is always true.
            String needle = query.toLowerCase(Locale.ROOT).trim();
            // The scroll position is read before the entries are replaced and set again
            // afterwards, so typing or switching the filter keeps the view in place.
            double scroll = GuiLayout.scrollAmount(this);
            replaceEntries(rows.stream()
                    .filter(row -> (!selectedOnly || row.selected()) && row.matches(needle))
                    .toList());
            setScrollAmount(scroll);
        }

        final class Row extends ListEntry<Row> {
            private static final int MARKER_LEFT = 4;
            private static final int MARKER_SIZE = 14;
            private static final int SWATCH_LEFT = 29;

            private final StructureFinder.Group group;
            private final String details;

            Row(StructureFinder.Group group) {
                this.group = group;
                int variants = group.structures().size();
                // A group with one variant shows that structure's id. A larger group shows
                // translated text with the group key and the variant count.
                details = variants == 1 ? group.structures().get(0) : Component.translatable(
                        "label.evdatra.structure_variants", group.key(), variants).getString();
            }

            boolean selected() {
                // A group counts as selected only when every one of its ids is in the config set,
                // so a partly selected group reads as not selected.
                return XRayConfigManager.get().structures.containsAll(group.structures());
            }

            boolean matches(String needle) {
                // Only the display name is lower-cased. The key and the ids are compared as they
                // are, so an upper-case letter in them never matches the lower-cased needle.
                return group.name().getString().toLowerCase(Locale.ROOT).contains(needle)
                        || group.key().contains(needle)
                        || group.structures().stream().anyMatch(id -> id.contains(needle));
            }

            void toggle() {
                Set<String> selected = XRayConfigManager.get().structures;
                // A partly selected group is not selected, so toggling it adds all of its ids.
                // Removing happens only when every id is already present.
                if (selected()) group.structures().forEach(selected::remove);
                else selected.addAll(group.structures());
                XRayConfigManager.save();
            }

            @Override
            public Component getNarration() {
                return Component.literal(group.name().getString() + ", " + details
                        + (selected() ? ", selected" : ", not selected"));
            }

            @Override
            public void extractContent(GuiGraphicsExtractor g, int mx, int my, boolean hovered, float delta) {
                int x = contentX();
                int y = contentY();
                boolean selected = selected();
                if (selected) GlassTheme.rowTint(g, x, y, contentRight(), contentBottom(), GlassTheme.ACCENT);
                GlassTheme.checkbox(g, minecraft.font, x + MARKER_LEFT, y + (contentHeight() - MARKER_SIZE) / 2,
                        MARKER_SIZE, selected, hovered);
                int sy = contentYMiddle() - 6;
                g.fill(x + SWATCH_LEFT, sy, x + 41, sy + 12, group.color());
                int textTop = y + Math.max(0, (contentHeight() - 22) / 2);
                int textWidth = contentWidth() - 56;
                g.text(minecraft.font, minecraft.font.plainSubstrByWidth(group.name().getString(), textWidth),
                        x + 50, textTop, GlassTheme.TEXT);
                g.text(minecraft.font, minecraft.font.plainSubstrByWidth(details, textWidth),
                        x + 50, textTop + 13, GlassTheme.TEXT_MUTED);
            }

            @Override
            protected boolean primaryClick(double mouseX, double mouseY) {
                // This marks the row as the list's current entry before flipping its selection.
                StructureList.this.setSelected(this);
                toggle();
                return true;
            }

            @Override
            protected boolean keyInput(ListEntry.Keys keys) {
                // Keys other than selection keys return false, so the list can still handle them.
                if (!keys.selection()) return false;
                toggle();
                return true;
            }
        }
    }
}
