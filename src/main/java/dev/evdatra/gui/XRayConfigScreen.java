/*
 * Builds the mod's main settings screen, where toggles, an opacity slider, preset controls and
 * buttons for sub-screens edit the shared XRayConfig in place. Each time init runs, it rebuilds
 * the whole form several times, trying layouts in order from roomiest to tightest. Only the first
 * layout that fits the window is added to the screen. If none fits, it puts the compact form in a
 * scrolling viewport. The placement step stores the title position and the backplate bounds, which
 * the render pass draws behind the widgets. Closing the screen reapplies render state and returns
 * to the parent screen.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.IrisCompat;
import dev.evdatra.compat.Mc;
import dev.evdatra.compat.RendererCompatibility;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.XRayRenderController;
import dev.evdatra.render.XRayState;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class XRayConfigScreen extends Screen {
    /**
     * Pixel widths for each layout: one column of up to 310, or two columns of 200 with a 10-pixel
     * gap, so the two-column panel is 410 wide.
     */
    private static final int SINGLE_COLUMN_MAX_WIDTH = 310;
    private static final int TWO_COLUMN_WIDTH = 200;
    private static final int COLUMN_GAP = 10;
    private static final int DONE_MAX_WIDTH = 200;
    // Minimum margin the preferred tiers keep clear of the top/bottom edge.
    private static final int COMFORT = 24;

    private final Screen parent;
    /**
     * One button per preset slot, replaced on every buildContent call, so they always belong to
     * the layout that was placed last.
     */
    private final Button[] presetButtons = new Button[3];
    /**
     * Set by tryPlace or placeScrolling; the render pass draws the title here.
     */
    private int titleY;
    // Backplate bounds (left, top, right, bottom) drawn beneath the controls.
    private int[] card;

    public XRayConfigScreen(Screen parent) {
        super(Component.translatable("screen.evdatra.title"));
        this.parent = parent;
    }

    /**
     * Builds a toggle label by passing the translated on/off word as the argument of the option's
     * translation key.
     */
    private Component state(String key, boolean enabled) {
        return Component.translatable(key, Component.translatable(enabled ? "options.on" : "options.off"));
    }

    /**
     * Label for the cycling hide-mobs button, filled with the current mode's own translation key.
     */
    private static Component hideMobsLabel(XRayConfig.HideMobs mode) {
        return Component.translatable("option.evdatra.hide_mobs", Component.translatable(mode.key()));
    }

    @Override
    protected void init() {
        // Cleared first so that a rebuilt form never keeps bounds from an earlier size; each
        // placement path sets it again.
        card = null;
        int wide = width - 16;
        // Two columns need 410 pixels within an 8-pixel side margin; at width 400, wide is 384, so
        // only one column of 310 is tried.
        boolean canTwo = 2 * TWO_COLUMN_WIDTH + COLUMN_GAP <= wide;
        int singleW = Math.min(SINGLE_COLUMN_MAX_WIDTH, wide);

        // Try the best arrangements first: full spacing before the compact rhythm,
        // one column before two. Only when none fit the screen at all do we fall
        // back to a scrolling form.
        if (tryPlace(false, singleW, GuiLayout.NORMAL, true, COMFORT)) return;
        if (canTwo && tryPlace(true, TWO_COLUMN_WIDTH, GuiLayout.NORMAL, true, COMFORT)) return;
        // The compact tiers drop the comfort margin to 0, so they only need the tier's own edge
        // above and below.
        if (canTwo && tryPlace(true, TWO_COLUMN_WIDTH, GuiLayout.COMPACT, true, 0)) return;
        if (tryPlace(false, singleW, GuiLayout.COMPACT, true, 0)) return;
        // Drop the footer note before falling back to the scrolling form.
        if (canTwo && tryPlace(true, TWO_COLUMN_WIDTH, GuiLayout.COMPACT, false, 0)) return;
        if (tryPlace(false, singleW, GuiLayout.COMPACT, false, 0)) return;

        // The tightest compact form still does not fit the window: scroll it inside
        // the leftover space rather than clipping its controls off an edge.
        int scrollWide = wide - 2 * 10;
        // The scrolling form keeps 10 more pixels on each side, so two columns need a window at
        // least 426 wide here.
        boolean scrollCanTwo = 2 * TWO_COLUMN_WIDTH + COLUMN_GAP <= scrollWide;
        placeScrolling(scrollCanTwo, scrollCanTwo ? TWO_COLUMN_WIDTH : Math.min(SINGLE_COLUMN_MAX_WIDTH, scrollWide));
    }

    /** Places the form in one arrangement, keeping a margin of at least the tier's
     *  edge and {@code comfort} above and below. Returns whether it fit. */
    private boolean tryPlace(boolean twoCol, int w, GuiLayout t, boolean tip, int comfort) {
        // A new panel is built for every attempt; widgets from a failed attempt are never added to
        // the screen and are simply dropped.
        GuiLayout.Panel panel = buildContent(twoCol, w, t, false);
        int tipSpace = tip ? font.lineHeight + t.labelGap + 2 : 0;
        // The stacked height is title, title gap, panel, section gap, optional note line, and Done
        // button.
        int contentH = font.lineHeight + t.titleGap + panel.getHeight() + t.sectionGap + tipSpace + GuiLayout.BUTTON_HEIGHT;
        // The check uses the larger of the tier edge and comfort on both sides. For example, if
        // the edge is at most 24, a 180-pixel form needs a window at least 228 tall.
        if (contentH + 2 * Math.max(t.edge, comfort) > height) return false;

        // Centers the stack vertically, but never above the tier edge. A 180-pixel form in a
        // window 240 tall gets a titleY of 30, provided the edge is at most 30.
        titleY = Math.max(t.edge, (height - contentH) / 2);
        int top = titleY + font.lineHeight + t.titleGap;
        panel.setPosition((width - panel.getWidth()) / 2, top);
        // Widgets are registered only after the fit check passes, so only one arrangement ever
        // reaches the screen.
        panel.visitWidgets(this::addRenderableWidget);
        setCard(panel.getX(), top, panel.getWidth(), panel.getHeight());

        int y = top + panel.getHeight() + t.sectionGap;
        if (tip) {
            addRenderableWidget(note(width / 2, y, width - 16));
            y += tipSpace;
        }
        addDone(y);
        return true;
    }

    /**
     * Last resort: the title is pinned to the top edge, the Done button to the bottom, and the
     * panel scrolls in between.
     */
    private void placeScrolling(boolean twoCol, int w) {
        // The compact tier reserves an edge on top, then grants whatever remains
        // above the Done button to the scrolling viewport.
        GuiLayout t = GuiLayout.COMPACT;
        titleY = t.edge;
        int top = titleY + font.lineHeight + t.titleGap;
        int doneY = height - t.edge - GuiLayout.BUTTON_HEIGHT;
        // The viewport is kept at least 20 pixels tall, even when the window leaves less room; it
        // may then overlap the title or the Done button.
        int viewport = Math.max(20, doneY - t.sectionGap - top);

        // The tip flag is true, so the footnote goes inside the panel and scrolls with it instead
        // of being placed separately.
        GuiLayout.Panel panel = buildContent(twoCol, Math.max(40, w), t, true);
        ScrollableLayout scroller = new ScrollableLayout(minecraft, panel, viewport);
        // The scroller is arranged first so that its width and height are known before it is
        // centered and used for the backplate.
        scroller.arrangeElements();
        scroller.setPosition((width - scroller.getWidth()) / 2, top);
        setCard(scroller.getX(), top, scroller.getWidth(), scroller.getHeight());
        scroller.visitWidgets(this::addRenderableWidget);
        addDone(doneY);
    }

    /** Remembers the backplate bounds, padded beyond the controls but clamped to
     *  the window. */
    private void setCard(int x, int y, int w, int h) {
        // Example: controls at x 45, y 30, 310×150 in a 400-wide window give a card of 39, 24,
        // 361, 186. Each side is clamped to the window.
        int pad = 6;
        card = new int[] { Math.max(0, x - pad), Math.max(0, y - pad),
                Math.min(width, x + w + pad), Math.min(height, y + h + pad) };
    }

    /** Adds the centered Done button at {@code y}. */
    private void addDone(int y) {
        // At most 200 wide, and narrower on small windows so that an 8-pixel margin stays on each
        // side.
        int doneW = Math.min(DONE_MAX_WIDTH, width - 16);
        addRenderableWidget(
                Button.builder(Component.translatable("gui.done"), b -> onClose())
                        .bounds((width - doneW) / 2, y, doneW, GuiLayout.BUTTON_HEIGHT)
                        .build());
    }

    /** The footnote shown beneath the controls, centered and clamped to {@code maxWidth}. */
    private StringWidget note(int centerX, int y, int maxWidth) {
        MutableComponent msg = Component.translatable("screen.evdatra.apply").withStyle(ChatFormatting.GRAY);
        StringWidget w = new StringWidget(msg, font).setMaxWidth(maxWidth);
        // Centered on centerX using the widget's width after it has been limited to maxWidth.
        w.setPosition(centerX - w.getWidth() / 2, y);
        return w;
    }

    private GuiLayout.Panel buildContent(boolean twoCol, int w, GuiLayout t, boolean tip) {
        // Every callback below changes this one config object directly. Some toggles save at once,
        // the others do not call save here.
        XRayConfig config = XRayConfigManager.get();
        // With two columns of 200, the panel is 410 wide; with one column, the panel width is w.
        int panelWidth = twoCol ? 2 * w + COLUMN_GAP : w;
        GuiLayout.Panel panel = new GuiLayout.Panel(panelWidth);

        Button xray = Button.builder(state("option.evdatra.enabled", config.enabled),
                b -> {
                    config.enabled = !config.enabled;
                    b.setMessage(state("option.evdatra.enabled", config.enabled));
                }).build();
        // Saved immediately.
        Button fullbright = Button.builder(state("option.evdatra.fullbright", config.fullbright),
                b -> {
                    config.fullbright = !config.fullbright;
                    XRayConfigManager.save();
                    b.setMessage(state("option.evdatra.fullbright", config.fullbright));
                }).build();
        Button caveFind = Button.builder(state("option.evdatra.cave_find", config.caveFind),
                b -> {
                    config.caveFind = !config.caveFind;
                    b.setMessage(state("option.evdatra.cave_find", config.caveFind));
                }).tooltip(Tooltip.create(Component.translatable("tooltip.evdatra.cave_find")))
                .build();
        // Cycles through the modes and is saved immediately.
        Button hideMobs = Button.builder(hideMobsLabel(config.hideMobs),
                b -> {
                    config.hideMobs = config.hideMobs.next();
                    XRayConfigManager.save();
                    b.setMessage(hideMobsLabel(config.hideMobs));
                }).tooltip(Tooltip.create(Component.translatable("tooltip.evdatra.hide_mobs")))
                .build();
        // Edits the wireframe opacity while wireframe lines are shown, the terrain opacity otherwise.
        final class OpacitySlider extends AbstractSliderButton {
            OpacitySlider() {
                // The slider starts at 0 and a blank label, and sync replaces both from the config
                // right away.
                super(0, 0, w, 20, Component.empty(), 0.0);
                sync();
                if (XRayState.faintUnsupported()) {
                    setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.opacity_shader")));
                }
            }
            /**
             * The renderer's rule for drawing lines: when the device has no wireframe or faint
             * rendering is unsupported this is false even with wireframe on, so the slider then
             * edits terrain opacity.
             */
            private boolean lines() { return config.wireframe && !XRayState.wireframeUnavailable() && !XRayState.faintUnsupported(); }
            void sync() {
                // This maps the stored opacity onto the slider's 0–1 range. Wireframe opacity
                // 0.1–1.0 becomes (op−0.1)/0.9, so 0.55 gives 0.5. Terrain opacity 0–0.8 becomes
                // op/0.8, so 0.4 gives 0.5.
                value = lines() ? (config.wireframeOpacity - 0.1) / 0.9 : config.terrainOpacity / 0.8;
                updateMessage();
            }
            @Override protected void updateMessage() {
                if (lines()) {
                    // The label shows the percentage, from 10 to 100. A slider value of 0.5 shows
                    // 55.
                    setMessage(Component.translatable("option.evdatra.wireframe_opacity",
                            10 + Math.round(value * 90)));
                } else {
                    // When faint rendering is unsupported, a different label key is used, but the
                    // same 0–80 percentage is shown.
                    setMessage(Component.translatable(XRayState.faintUnsupported()
                            ? "option.evdatra.opacity_shader" : "option.evdatra.opacity",
                            Math.round(value * 80)));
                }
            }
            @Override protected void applyValue() {
                if (lines()) {
                    // Rounds to a whole percent before storing, so the stored value matches the
                    // label. A value of 0.5 stores 0.55.
                    config.wireframeOpacity = (10 + Math.round(value * 90)) / 100f;
                } else {
                    // Terrain opacity is capped at 0.8. A value of 0.5 stores 0.4.
                    config.terrainOpacity = Math.round(value * 80) / 100f;
                }
            }
        }
        // Built before the wireframe button, because that button's callback calls sync on this
        // slider.
        OpacitySlider opacity = new OpacitySlider();

        Button wireframe = Button.builder(state("option.evdatra.wireframe", config.wireframe),
                b -> {
                    config.wireframe = !config.wireframe;
                    b.setMessage(state("option.evdatra.wireframe", config.wireframe));
                    // The slider's target field depends on config.wireframe, so it has to re-read its
                    // value and label after every toggle.
                    opacity.sync();
                }).tooltip(Tooltip.create(Component.translatable(
                        XRayState.wireframeUnavailable() ? "tooltip.evdatra.wireframe_device"
                        : XRayState.faintUnsupported() ? "tooltip.evdatra.wireframe_shader"
                        : "tooltip.evdatra.wireframe"))).build();

        // Fluids.
        Button water = Button.builder(state("option.evdatra.water", config.showWater),
                b -> {
                    config.showWater = !config.showWater;
                    b.setMessage(state("option.evdatra.water", config.showWater));
                }).build();
        Button lava = Button.builder(state("option.evdatra.lava", config.showLava),
                b -> {
                    config.showLava = !config.showLava;
                    b.setMessage(state("option.evdatra.lava", config.showLava));
                }).build();

        // 3-slot preset switcher.
        StringWidget presetHeader = new StringWidget(
                Component.translatable("screen.evdatra.preset").withStyle(ChatFormatting.GRAY), font)
                .setMaxWidth(w);
        for (int i = 0; i < presetButtons.length; i++) {
            final int slot = i;
            // slot copies i, so each button's callback keeps its own index.
            presetButtons[i] = GuiLayout.presetButton(i, b -> {
                // The renderer is reapplied only when setActivePreset returns true. The button
                // labels are refreshed in either case.
                if (config.setActivePreset(slot)) XRayRenderController.apply();
                updatePresetButtons();
            }).build();
        }
        Button blocks = Button.builder(Component.translatable("screen.evdatra.blocks"),
                b -> Mc.setScreen(minecraft, new BlockSelectionScreen(this))).build();
        Button renamePreset = Button.builder(Component.translatable("button.evdatra.rename_preset"),
                b -> Mc.setScreen(minecraft, new PresetRenameScreen(this, config.activePreset))).build();
        Button resetPreset = Button.builder(Component.translatable("button.evdatra.reset_preset"),
                b -> {
                    // Clears the active preset, then reapplies rendering and refreshes labels so
                    // both show the reset contents.
                    config.resetPreset(config.activePreset);
                    XRayRenderController.apply();
                    updatePresetButtons();
                }).build();

        // Sub-screens.
        Button highlight = Button.builder(Component.translatable("screen.evdatra.highlight"),
                b -> Mc.setScreen(minecraft, new HighlightScreen(this))).build();
        AbstractWidget[] highlightRow = { highlight,
                Button.builder(Component.translatable("screen.evdatra.structures"),
                        b -> Mc.setScreen(minecraft, new StructureScreen(this))).build() };
        Button esp = Button.builder(Component.translatable("screen.evdatra.esp"),
                b -> Mc.setScreen(minecraft, new MobEspScreen(this))).build();
        Button updateCheck = Button.builder(state("option.evdatra.update_check", config.updateCheckEnabled),
                b -> {
                    config.updateCheckEnabled = !config.updateCheckEnabled;
                    XRayConfigManager.save();
                    b.setMessage(state("option.evdatra.update_check", config.updateCheckEnabled));
                }).tooltip(Tooltip.create(Component.translatable("tooltip.evdatra.update_check"))).build();
        // Only shown when Iris is available.
        Button shaderOpacity = !IrisCompat.available() ? null : Button.builder(
                        state("option.evdatra.shader_opacity", config.shaderOpacityPatch),
                        b -> {
                            config.shaderOpacityPatch = !config.shaderOpacityPatch;
                            XRayConfigManager.save();
                            b.setMessage(state("option.evdatra.shader_opacity", config.shaderOpacityPatch));
                            // Toggling the patch reloads the shaders and refreshes the renderer
                            // compatibility state, in that order, after saving.
                            IrisCompat.reloadShaders();
                            RendererCompatibility.refresh();
                        }).tooltip(Tooltip.create(Component.translatable("tooltip.evdatra.shader_opacity"))).build();

        // Row layout, top-down: each row starts at the y returned by the row above it.
        int x = 0;
        // In the single-column layout the preset stack shares x 0 with the left column; with two
        // columns it starts one column width plus the gap to the right.
        int rightX = twoCol ? w + COLUMN_GAP : 0;
        int rowGap = t.rowGap;  // vertical gap between stacked controls

        // Left column: toggles, opacity and fluids.
        int y = GuiLayout.row(x, 0, w, xray, fullbright) + rowGap;
        y = GuiLayout.row(x, y, w, caveFind, hideMobs) + rowGap;
        if (wireframe != null) {
            y = GuiLayout.row(x, y, w, wireframe, opacity) + rowGap;
            panel.add(wireframe);
        } else {
            y = GuiLayout.row(x, y, w, opacity) + rowGap;
        }
        y = GuiLayout.row(x, y, w, water, lava);

        // Right column (two-column layout): header, preset buttons, and the preset action rows.
        int py = 0; // in the single-column layout the preset stack continues below at py
        // With two columns, the sub-screen and ESP rows continue the left column below the fluids.
        // The preset stack then starts at py 0, level with the top.
        if (twoCol) {
            int ry = GuiLayout.row(x, y + rowGap, w, highlightRow);
            GuiLayout.row(x, ry + rowGap, w, esp, updateCheck);
        } else {
            // With one column, the preset stack goes below the fluids row after a section gap.
            py = y + t.sectionGap;
        }
        // The header is centered within its column, using its width after the w limit.
        presetHeader.setPosition(rightX + (w - presetHeader.getWidth()) / 2, py);

        py += font.lineHeight + t.labelGap;
        // The three preset buttons share one row.
        py = GuiLayout.row(rightX, py, w, presetButtons) + rowGap;
        py = GuiLayout.row(rightX, py, w, blocks) + rowGap;
        py = GuiLayout.row(rightX, py, w, renamePreset, resetPreset);
        Button exportPreset = Button.builder(Component.translatable("button.evdatra.export_preset"),
                        b -> PresetClipboard.exportPreset(minecraft, config.activePreset))
                .tooltip(Tooltip.create(Component.translatable("tooltip.evdatra.export_preset"))).build();
        Button importPreset = Button.builder(Component.translatable("button.evdatra.import_preset"),
                        b -> PresetClipboard.importPreset(minecraft, this, config.activePreset))
                .tooltip(Tooltip.create(Component.translatable("tooltip.evdatra.import_preset"))).build();
        py = GuiLayout.row(rightX, py + rowGap, w, exportPreset, importPreset);
        panel.add(exportPreset);
        panel.add(importPreset);
        if (shaderOpacity != null) py = GuiLayout.row(rightX, py + rowGap, w, shaderOpacity);
        if (shaderOpacity != null) panel.add(shaderOpacity);
        // With one column, the sub-screen and ESP rows come last, below the preset actions and any
        // shader toggle.
        if (!twoCol) {
            int ay = GuiLayout.row(x, py + t.sectionGap, w, highlightRow);
            GuiLayout.row(x, ay + rowGap, w, esp, updateCheck);
        }

        // Register the remaining widgets with the panel.
        for (AbstractWidget widget : new AbstractWidget[] { xray, fullbright, caveFind, hideMobs,
                opacity, water, lava, presetHeader }) {
            // Row placement only sets positions; a widget joins the panel only through add, so
            // each widget must be added exactly once.
            panel.add(widget);
        }
        // These buttons are the ones just built, so they are also the ones updatePresetButtons
        // refreshes.
        for (Button widget : presetButtons) panel.add(widget);
        for (AbstractWidget widget : new AbstractWidget[] { blocks, renamePreset, resetPreset,
                esp, updateCheck }) {
            panel.add(widget);
        }
        for (AbstractWidget widget : highlightRow) panel.add(widget);
        // The note's y comes from panel.getHeight(), so it is added only after every other widget.
        if (tip) {
            // In the scrolling form the note scrolls with the content.
            panel.add(note(panelWidth / 2, panel.getHeight() + t.sectionGap, panelWidth));
        }

        // Sets the starting labels for the new preset buttons from the config.
        updatePresetButtons();
        return panel;
    }

    private void updatePresetButtons() {
        for (int i = 0; i < presetButtons.length; i++) {
            // Null slots are skipped; updatePresetButton is given the slot index.
            if (presetButtons[i] != null) GuiLayout.updatePresetButton(presetButtons[i], font, i);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // The backplate is drawn before super, so the widgets render on top of it.
        if (card != null) GlassTheme.card(g, card[0], card[1], card[2], card[3]);
        super.extractRenderState(g, mx, my, delta);
        // The title is drawn after the widgets.
        GlassTheme.title(g, font, title, width / 2, titleY);
    }

    @Override
    public void onClose() {
        // Reapplies the render state from the config before returning to the parent screen.
        XRayRenderController.apply();
        Mc.setScreen(minecraft, parent);
    }
}
