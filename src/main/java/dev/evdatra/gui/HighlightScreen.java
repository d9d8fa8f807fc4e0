/*
 * Shows the highlight settings above a searchable, filterable block list whose selection changes
 * are saved through selectionChanged and whose cells open the per-block color editor. init first
 * builds the controls at normal metrics only to measure them and lets ListScreens choose normal or
 * compact metrics. It then rebuilds the controls for those metrics and lays out the search row,
 * the list and Done below them. Every control writes the shared config directly and saves at once.
 * query, selectedOnly and scroll are fields so they survive the widgets being rebuilt by a later
 * init.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.Mc;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Highlight settings and the highlighted block set: toggles, the global highlight color, range,
 * bulk actions and a searchable block list whose cells open the per-block color editor.
 */
public final class HighlightScreen extends Screen {
    private static final int DONE_MAX_WIDTH = 200;
    /** Narrowest cell for the range slider sharing a merged toggle row. */
    private static final int MERGED_CELL_MIN_WIDTH = 150;

    private final Screen parent;
    private BlockListWidget list;
    private EditBox search;
    /**
     * Written back into the search box in init, so a rebuild keeps the typed filter.
     */
    private String query = "";
    private boolean selectedOnly;
    /**
     * Offset stored by openColor and applied again after the list is rebuilt.
     */
    private double scroll;
    private int titleY;

    public HighlightScreen(Screen parent) {
        super(Component.translatable("screen.evdatra.highlight"));
        this.parent = parent;
    }

    /**
     * Passes the translated on or off word as the argument of key.
     */
    private Component state(String key, boolean enabled) {
        return Component.translatable(key, Component.translatable(enabled ? "options.on" : "options.off"));
    }

    @Override
    protected void init() {
        int width = GuiLayout.contentWidth(this.width, 480);
        int left = (this.width - width) / 2;

        // The control band measured at normal metrics picks the metrics; the controls are then
        // rebuilt with the final metrics.
        int normalControls = buildControls(width, GuiLayout.NORMAL).getHeight() + GuiLayout.NORMAL.rowGap;
        GuiLayout m = ListScreens.metrics(this.height, font, normalControls);

        this.titleY = ListScreens.titleY(m);
        int top = ListScreens.controlsTop(m, font);

        int footerY = ListScreens.footerY(m, this.height);
        int minList = ListScreens.rowHeight(m) + 4;
        int searchHeight = GuiLayout.BUTTON_HEIGHT + ListScreens.listGap(m);
        // Reserves room below the controls for the search row, one list row plus 4 pixels and the
        // gaps, so the list keeps at least one visible row; what is left is the height the
        // controls may take.
        int controlsBudget = footerY - ListScreens.listGap(m) - minList - searchHeight
                - m.rowGap - top;
        int y;
        GuiLayout.Panel controls = buildControls(width, m);
        if (controls.getHeight() <= controlsBudget) {
            controls.setPosition(left, top);
            controls.visitWidgets(this::addRenderableWidget);
            // y marks where the search row starts.
            y = top + controls.getHeight() + m.rowGap;
        } else {
            // Rebuilt 20 pixels narrower, but no narrower than 40, so the panel clears the scroll
            // bar; the widgets of the previous build are dropped.
            controls = buildControls(Math.max(40, width - 20), m);
            // The floor of 20 keeps the scroll area usable when the budget is zero or negative.
            ScrollableLayout scroll = new ScrollableLayout(minecraft, controls, Math.max(20, controlsBudget));
            scroll.arrangeElements();
            scroll.setPosition((this.width - scroll.getWidth()) / 2, top);
            scroll.visitWidgets(this::addRenderableWidget);
            y = top + scroll.getHeight() + m.rowGap;
        }

        search = new EditBox(font, 0, 0, 0, 20, Component.translatable("screen.evdatra.search_blocks"));
        search.setHint(Component.translatable("screen.evdatra.search_blocks"));
        search.setMaxLength(200);
        // The stored query is set before the responder is attached further down, so this does not
        // trigger a refresh.
        search.setValue(query);
        Button filter = Button.builder(filterLabel(), button -> {
            selectedOnly = !selectedOnly;
            button.setMessage(filterLabel());
            refresh();
        }).build();
        // searchRow places both widgets and returns the row's bottom; the list starts one list gap
        // below it.
        int listTop = ListScreens.searchRow(left, y, width, search, filter)
                + ListScreens.listGap(m);

        addRenderableWidget(search);
        addRenderableWidget(filter);

        // Height stops one list gap above the footer and is clamped at 0 when the controls leave
        // no room.
        list = addRenderableWidget(new BlockListWidget(minecraft, width,
                Math.max(0, footerY - ListScreens.listGap(m) - listTop),
                listTop,
                this::selectionChanged, true, ListScreens.rowHeight(m), this::openColor));
        list.placeAt(left);

        search.setResponder(value -> {
            query = value;
            refresh();
        });
        // Filtering fills the list first, and then the stored offset is applied to those rows.
        refresh();
        list.setScrollAmount(scroll);
        int doneWidth = Math.min(DONE_MAX_WIDTH, width);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds((this.width - doneWidth) / 2, footerY, doneWidth, GuiLayout.BUTTON_HEIGHT).build());
        setInitialFocus(search);
    }

    /**
     * Builds fresh widgets on each call, and init calls it two or three times, with only the last
     * panel added. All callbacks mutate the one config object read here.
     */
    private GuiLayout.Panel buildControls(int width, GuiLayout m) {
        XRayConfig config = XRayConfigManager.get();
        GuiLayout.Panel panel = new GuiLayout.Panel(width);

        Button highlightToggle = Button.builder(state("option.evdatra.highlight", config.highlightEnabled), button -> {
            config.highlightEnabled = !config.highlightEnabled;
            XRayConfigManager.save();
            button.setMessage(state("option.evdatra.highlight", config.highlightEnabled));
        }).build();
        Button tracers = Button.builder(state("option.evdatra.tracers", config.tracersEnabled), button -> {
            config.tracersEnabled = !config.tracersEnabled;
            XRayConfigManager.save();
            button.setMessage(state("option.evdatra.tracers", config.tracersEnabled));
        }).build();
        ArrayList<AbstractWidget> toggles = new ArrayList<>(List.of(highlightToggle, tracers));

        // Ore-vein grouping toggle.
        ArrayList<String> toggleKeys = new ArrayList<>(List.of(
                "option.evdatra.highlight", "option.evdatra.tracers"));
        // The key list stays parallel to toggles, because the split check below measures labels by
        // these keys.
        toggleKeys.add("option.evdatra.group_veins");
        Button veins = Button.builder(state("option.evdatra.group_veins", config.groupVeins), button -> {
            config.groupVeins = !config.groupVeins;
            XRayConfigManager.save();
            button.setMessage(state("option.evdatra.group_veins", config.groupVeins));
        }).build();
        veins.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.group_veins")));
        toggles.add(veins);

        // One slider per channel of the global highlight color, 0..255.
        AbstractWidget[] channels = new AbstractWidget[3];
        for (int channel = 0; channel < 3; channel++) {
            int index = channel;
            int shift = 16 - 8 * channel;
            // Extracts this channel's byte of the global color; the mask drops the higher bits,
            // including any alpha. Example: 0x3366CC with shift 8 gives 0x66 = 102, which starts
            // the slider at 0.4.
            int value = (config.highlightColor >> shift) & 0xFF;
            channels[channel] = new AbstractSliderButton(0, 0, 0, 20, Component.empty(), value / 255.0) {
                {
                    updateMessage();
                }

                @Override
                protected void updateMessage() {
                    setMessage(Component.translatable("option.evdatra.color." + index,
                            (int) Math.round(this.value * 255.0)));
                }

                @Override
                protected void applyValue() {
                    int component = (int) Math.round(this.value * 255.0);
                    // Clears this channel's byte and ORs in the new one, leaving the other
                    // channels as they are. Example: red at 1.0 on 0x3366CC gives 0xFF66CC.
                    // ColorLabel reads the config on each frame, so the readout follows.
                    config.highlightColor = (config.highlightColor & ~(0xFF << shift)) | (component << shift);
                    XRayConfigManager.save();
                }
            };
        }

        // The current render distance setting is passed in when the slider is created.
        RangeSlider range = RangeSlider.highlight(minecraft.options.renderDistance().get());
        range.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.range")));
        ColorLabel colorLabel = new ColorLabel(width);

        // Reset colors reverts every per-block override at once — the bulk companion to the
        // per-block "use global" button in the color screen.
        ArrayList<AbstractWidget> extras = new ArrayList<>();
        Button resetColors = Button.builder(resetColorsLabel(), button -> {
            // Removes every per-block override, so the label's count becomes 0 and the button
            // stays disabled until the controls are rebuilt.
            config.highlightBlockColors.clear();
            XRayConfigManager.save();
            button.setMessage(resetColorsLabel());
            button.active = false;
        }).build();
        resetColors.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.highlight_reset_colors")));
        // Enabled only while at least one override exists.
        resetColors.active = !config.highlightBlockColors.isEmpty();
        extras.add(resetColors);
        // Preset shortcut: adds every visible active-preset entry. Greys out once the whole
        // preset is in.
        Button fromPreset = Button.builder(importPresetLabel(), button -> {
            int added = importActivePreset();
            // The list is refreshed only when the import actually added entries.
            if (added > 0) {
                XRayConfigManager.save();
                refresh();
            }
            button.setMessage(importPresetLabel());
            // Recounted after the import, so the button greys out once nothing is left to add.
            button.active = missingPresetEntries() > 0;
        }).build();
        fromPreset.setTooltip(Tooltip.create(Component.translatable(
                "tooltip.evdatra.highlight_from_preset", config.getActivePreset().name)));
        fromPreset.active = missingPresetEntries() > 0;
        extras.add(fromPreset);

        // Split the toggles over two rows when a label doesn't fit its cell. Merge the range row
        // into the toggle row at compact metrics when the cells can afford the minimum width.
        int toggleCell = (width - (toggles.size() - 1) * GuiLayout.CELL_GAP) / toggles.size();
        // With the three toggles here, the row splits when any label in its off form plus 8 pixels
        // of padding is wider than that cell.
        boolean splitToggles = toggles.size() > 2
                && !toggleKeys.stream().allMatch(key -> font.width(state(key, false)) + 8 <= toggleCell);
        ArrayList<AbstractWidget> firstRow = new ArrayList<>(
                splitToggles ? toggles.subList(0, 2) : toggles);
        ArrayList<AbstractWidget> rangeRow = new ArrayList<>(List.of(range));
        rangeRow.addAll(extras);
        // Without a split this counts six cells: three toggles, the range slider and the two extra
        // buttons.
        int cells = firstRow.size() + rangeRow.size();
        // Merging needs compact metrics and each of the six cells at least 150 wide, which means a
        // width of at least 900 plus five cell gaps.
        boolean mergeRange = !splitToggles && m.compact
                && (width - (cells - 1) * GuiLayout.CELL_GAP) / cells >= MERGED_CELL_MIN_WIDTH;
        if (mergeRange) firstRow.addAll(rangeRow);

        int y = GuiLayout.row(0, 0, width, firstRow.toArray(AbstractWidget[]::new));
        if (splitToggles) {
            y = GuiLayout.row(0, y + m.rowGap, width,
                    toggles.subList(2, toggles.size()).toArray(AbstractWidget[]::new));
        }
        // The color label sits one row gap below the toggle rows, and the sliders start after its
        // line height plus labelGap.
        colorLabel.setPosition(0, y + m.rowGap);
        y = GuiLayout.row(0, y + m.rowGap + font.lineHeight + m.labelGap, width, channels);
        // Without the merge, the range slider and the two bulk buttons take their own row below
        // the sliders.
        if (!mergeRange) GuiLayout.row(0, y + m.rowGap, width, rangeRow.toArray(AbstractWidget[]::new));

        // Each widget is added once, whichever rows it was placed in.
        for (AbstractWidget toggle : toggles) panel.add(toggle);
        panel.add(colorLabel);
        for (AbstractWidget channel : channels) panel.add(channel);
        panel.add(range);
        for (AbstractWidget extra : extras) panel.add(extra);
        return panel;
    }

    private static Component resetColorsLabel() {
        return Component.translatable("button.evdatra.highlight_reset_colors",
                XRayConfigManager.get().highlightBlockColors.size());
    }

    /** Active-preset entries not yet in the highlight set — the import button's live count. */
    private static int missingPresetEntries() {
        XRayConfig config = XRayConfigManager.get();
        int missing = 0;
        // Counts each visible active-preset entry that is not in the highlight set; zero disables
        // the import button.
        for (String entry : config.getActiveVisibleBlocks()) {
            if (!config.highlightBlocks.contains(entry)) missing++;
        }
        return missing;
    }

    /** Add every active-preset entry to the highlight set; returns how many were new. */
    private static int importActivePreset() {
        XRayConfig config = XRayConfigManager.get();
        int before = config.highlightBlocks.size();
        // The count of new entries is the growth of the collection across addAll.
        config.highlightBlocks.addAll(config.getActiveVisibleBlocks());
        return config.highlightBlocks.size() - before;
    }

    private static Component importPresetLabel() {
        return Component.translatable("button.evdatra.highlight_from_preset", missingPresetEntries());
    }

    /** Opens the per-block color editor, remembering the list's scroll position. */
    private void openColor(String id, Component name) {
        // HighlightColorScreen gets this instance as its parent, so closing the editor comes back
        // here, where init applies the stored offset again.
        this.scroll = GuiLayout.scrollAmount(list);
        Mc.setScreen(minecraft, new HighlightColorScreen(this, id, name));
    }

    /**
     * Saves each selection change and refilters, which updates the rows when only selected blocks
     * are shown.
     */
    private void selectionChanged() {
        XRayConfigManager.save();
        refresh();
    }

    private Component filterLabel() {
        return Component.translatable(selectedOnly ? "button.evdatra.selected" : "button.evdatra.all");
    }

    private void refresh() {
        // Guards against calls made before init has created the list.
        if (list != null) {
            list.filter(query, selectedOnly);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);
        GlassTheme.title(g, font, title, width / 2, titleY);
    }

    @Override
    public void onClose() {
        XRayConfigManager.save();
        Mc.setScreen(minecraft, parent);
    }

    /** Color readout above the channel sliders, drawn in the current highlight color. */
    private final class ColorLabel extends AbstractWidget {
        ColorLabel(int width) {
            super(0, 0, width, font.lineHeight, Component.translatable("option.evdatra.color"));
            // Inactive, so it serves only as a readout.
            active = false;
        }

        private Component text() {
            return Component.translatable("option.evdatra.color")
                    .append(Component.literal(String.format(" #%06X",
                            XRayConfigManager.get().highlightColor & 0xFFFFFF)));
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
            // Alpha is forced to opaque so the text is drawn in the highlight color itself.
            g.centeredText(font, text(), getX() + getWidth() / 2, getY(),
                    0xFF000000 | XRayConfigManager.get().highlightColor);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }
    }
}
