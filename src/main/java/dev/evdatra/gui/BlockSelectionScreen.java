/*
 * Builds a block-picker screen for the active preset: a row of three preset buttons, a search box
 * with a selected-only toggle, a scrolling block list, and a footer with reset, export, import and
 * done. The search text and toggle are kept in the query and selectedOnly fields, and refresh()
 * passes both to the list's filter. Any change to the config is followed by
 * XRayRenderController.apply(). init stacks the rows from the top by moving y down past each one,
 * so the list gets whatever height is left above the footer. Closing the screen returns to the
 * parent.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.Mc;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.XRayRenderController;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BlockSelectionScreen extends Screen {
    // Upper bound only; the actual width adapts to the window.
    static final int LIST_MAX_WIDTH = 480;
    private static final int FOOTER_MAX_WIDTH = 440;

    /**
     * Screen that onClose switches back to.
     */
    private final Screen parent;
    private final Button[] presetButtons = new Button[3];
    private BlockListWidget list;
    private EditBox search;
    /**
     * Kept in fields, not locals, so they survive rebuildWidgets(), which re-runs init;
     * setValue(query) below puts the text back into the new EditBox.
     */
    private String query = "";
    private boolean selectedOnly;
    /**
     * Computed in init and read on every frame by extractRenderState.
     */
    private int titleY;

    public BlockSelectionScreen(Screen parent) {
        super(Component.translatable("screen.evdatra.blocks"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        XRayConfig config = XRayConfigManager.get();
        // Example: a window 300 wide gives min(480, 300 - 16) = 284, so left = (300 - 284) / 2 =
        // 8.
        int contentWidth = GuiLayout.contentWidth(width, LIST_MAX_WIDTH);
        int left = (width - contentWidth) / 2;

        // The preset row sits above the search row.
        int controlsHeight = GuiLayout.BUTTON_HEIGHT + GuiLayout.NORMAL.rowGap;
        GuiLayout metrics = ListScreens.metrics(height, font, controlsHeight);
        titleY = ListScreens.titleY(metrics);
        int y = ListScreens.controlsTop(metrics, font);

        for (int i = 0; i < 3; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int preset = i;
            presetButtons[i] = addRenderableWidget(GuiLayout.presetButton(i, button -> {
                // The render update runs only when setActivePreset reports a change, but the
                // labels and list are refreshed either way.
                if (config.setActivePreset(preset)) {
                    XRayRenderController.apply();
                }
                updatePresetButtons();
                refresh();
            }).build());
        }
        // row returns the bottom edge of the buttons, and the gap moves y down to the search row.
        y = GuiLayout.row(left, y, contentWidth, presetButtons) + metrics.rowGap;

        // Must come after GuiLayout.row, because updatePresetButton fits each label to the
        // button's current width.
        updatePresetButtons();
        // Created with an empty rectangle; ListScreens.searchRow sets its real position and size.
        search = new EditBox(font, 0, 0, 0, 20, Component.translatable("screen.evdatra.search_blocks"));
        search.setHint(Component.translatable("screen.evdatra.search_blocks"));
        search.setMaxLength(200);
        search.setValue(query);
        Button filter = Button.builder(filterLabel(), button -> {
            selectedOnly = !selectedOnly;
            button.setMessage(filterLabel());
            refresh();
        }).build();
        y = ListScreens.searchRow(left, y, contentWidth, search, filter) + ListScreens.listGap(metrics);
        addRenderableWidget(search);
        addRenderableWidget(filter);

        int footerY = ListScreens.footerY(metrics, height);
        // The height is clamped at 0 so a short window, where the footer would reach past y,
        // cannot give a negative list height.
        list = addRenderableWidget(new BlockListWidget(minecraft, contentWidth,
                Math.max(0, footerY - ListScreens.listGap(metrics) - y), y,
                this::selectionChanged, false, ListScreens.rowHeight(metrics)));
        list.placeAt(left);
        // The responder is attached after setValue(query), so restoring the text does not fire it;
        // from here on, each edit stores the text and re-filters.
        search.setResponder(text -> {
            query = text;
            refresh();
        });
        // Applies the current query and toggle to the newly built list.
        refresh();

        Button reset = Button.builder(Component.translatable("button.evdatra.reset_preset"), button -> {
            // rebuildWidgets re-runs init, so the preset labels and list show the reset data.
            config.resetPreset(config.activePreset);
            XRayRenderController.apply();
            rebuildWidgets();
        }).build();
        Button done = Button.builder(Component.translatable("gui.done"), button -> onClose()).build();
        Button exportPreset = Button.builder(Component.translatable("button.evdatra.export_preset"),
                        button -> PresetClipboard.exportPreset(minecraft, config.activePreset))
                .tooltip(Tooltip.create(Component.translatable("tooltip.evdatra.export_preset")))
                .build();
        Button importPreset = Button.builder(Component.translatable("button.evdatra.import_preset"),
                        button -> PresetClipboard.importPreset(minecraft, this, config.activePreset))
                .tooltip(Tooltip.create(Component.translatable("tooltip.evdatra.import_preset")))
                .build();
        // The footer is capped at 440 px and centred on its own, so it can be narrower than the
        // list above it.
        int footerWidth = Math.min(FOOTER_MAX_WIDTH, contentWidth);
        GuiLayout.row((width - footerWidth) / 2, footerY, footerWidth,
                reset, exportPreset, importPreset, done);
        addRenderableWidget(exportPreset);
        addRenderableWidget(importPreset);
        addRenderableWidget(reset);
        addRenderableWidget(done);
        setInitialFocus(search);
    }

    private void updatePresetButtons() {
        for (int i = 0; i < presetButtons.length; i++) {
            GuiLayout.updatePresetButton(presetButtons[i], font, i);
        }
    }

    /**
     * Passed to the list as its change callback. It re-applies rendering and re-filters, so in
     * selected-only mode a block that is deselected drops out of view.
     */
    private void selectionChanged() {
        XRayRenderController.apply();
        refresh();
    }

    private Component filterLabel() {
        return Component.translatable(selectedOnly
                ? "button.evdatra.selected"
                : "button.evdatra.all");
    }

    /**
     * Does nothing until init has created the list.
     */
    private void refresh() {
        if (list != null) {
            list.filter(query, selectedOnly);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The base rendering runs first so the title and its rule are drawn on top.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        GlassTheme.title(graphics, font, title, width / 2, titleY);
    }

    @Override
    public void onClose() {
        Mc.setScreen(minecraft, parent);
    }
}
