/*
 * Edits the color of one highlighted block, stored under the block's registry id in the config's
 * per-block color map. The first constructor derives that id from a Block, and the second takes it
 * directly. init builds a panel of a preset cycle button, a "use global" button, three channel
 * sliders and a swatch, and places it directly or inside a scroll area when it is too tall. Every
 * edit writes the config and saves at once: the sliders update the two buttons in place, while the
 * buttons call rebuildWidgets so that init reads the color again.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.Mc;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

/**
 * Color editor for one {@code highlightBlockColors} entry: a preset cycle button, three live
 * 0–255 channel sliders and a preview swatch. Changes apply immediately. The block inherits the
 * global {@code highlightColor} while it has no entry, and the "use global" button drops the
 * entry again.
 *
 * <p>Identity is the block's registry id string ({@link #id}).
 */
public final class HighlightColorScreen extends Screen {
    private final Screen parent;
    private final String id;
    /**
     * Set in init from the chosen metrics and read on each frame when the title is drawn.
     */
    private int titleY;

    /**
     * Rebound on every buildControls call, so they point at the widgets of the panel built last,
     * which is the one added to the screen; the slider callbacks rely on that.
     */
    private Button colorButton;
    private Button globalButton;

    public HighlightColorScreen(Screen parent, Block block) {
        this(parent, BuiltInRegistries.BLOCK.getKey(block).toString(), block.getName());
    }

    public HighlightColorScreen(Screen parent, String id, Component name) {
        super(Component.translatable("screen.evdatra.highlight_color", name));
        this.parent = parent;
        this.id = id;
    }

    private static XRayConfig config() {
        return XRayConfigManager.get();
    }

    /** Effective color: the per-block entry, or the global default it inherits. */
    private int color() {
        return config().highlightColor(id);
    }

    /**
     * True while the map has no entry for this id; any write through setColor ends it.
     */
    private boolean inherits() {
        return !config().highlightBlockColors.containsKey(id);
    }

    /**
     * Saves on every call, so each slider step is persisted at once. Example: 0x3366CC is stored
     * as 0xFF3366CC.
     */
    private void setColor(int color) {
        config().highlightBlockColors.put(id, 0xFF000000 | color); // entries are stored opaque
        XRayConfigManager.save();
    }

    private Component colorLabel() {
        // While the block inherits, the preset name is wrapped in the inherit wording so the
        // readout shows that the color comes from the global setting.
        Component name = MobEspSettingsScreen.colorName(color());
        return Component.translatable("option.evdatra.esp_color",
                inherits() ? Component.translatable("option.evdatra.highlight_inherit", name) : name);
    }

    @Override
    protected void init() {
        int panelWidth = GuiLayout.contentWidth(width, 310);
        GuiLayout metrics = GuiLayout.COMPACT;

        this.titleY = ListScreens.titleY(metrics);

        // The panel is laid out first; scrolling engages only when it exceeds the space between
        // the title and the footer, so Done always stays at the footer.
        GuiLayout.Panel panel = buildControls(panelWidth, metrics);
        int top = ListScreens.controlsTop(metrics, font);
        int doneY = ListScreens.footerY(metrics, height);
        // The floor of 20 keeps the scroll area at a positive height on very short windows, where
        // doneY minus the gap can fall below top.
        int space = Math.max(20, doneY - metrics.sectionGap - top);
        if (panel.getHeight() <= space) {
            panel.setPosition((width - panelWidth) / 2, top);
            panel.visitWidgets(this::addRenderableWidget);
        } else {
            // Narrower content keeps the panel off the scroll bar.
            panel = buildControls(Math.max(40, panelWidth - 20), metrics);
            // The scroll area gets exactly the free height; the widgets of the first, wider build
            // are dropped.
            ScrollableLayout scroll = new ScrollableLayout(minecraft, panel, space);
            scroll.arrangeElements();
            scroll.setPosition((width - scroll.getWidth()) / 2, top);
            scroll.visitWidgets(this::addRenderableWidget);
        }

        // Done is at most 200 wide but never wider than the panel.
        int doneWidth = Math.min(200, panelWidth);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds((width - doneWidth) / 2, doneY, doneWidth, GuiLayout.BUTTON_HEIGHT).build());
    }

    private GuiLayout.Panel buildControls(int width, GuiLayout metrics) {
        GuiLayout.Panel panel = new GuiLayout.Panel(width);

        // Coarse cycle through the ESP color presets.
        colorButton = Button.builder(colorLabel(), b -> {
            // A custom color from the sliders matches no preset and leaves index at -1, so the
            // step lands on preset 0; from the last preset the modulo also wraps to 0. If a value
            // appears twice, the last match wins.
            int current = color();
            int index = -1;
            for (int i = 0; i < MobEspSettingsScreen.COLORS.length; i++) {
                if (MobEspSettingsScreen.COLORS[i] == current) index = i;
            }
            // This writes an entry even while the block inherits, so cycling always detaches the
            // block from the global color.
            setColor(MobEspSettingsScreen.COLORS[(index + 1) % MobEspSettingsScreen.COLORS.length]);
            rebuildWidgets(); // repaint swatch + sliders from the new color
        }).build();
        colorButton.setTooltip(Tooltip.create(Component.translatable("option.evdatra.esp_color_hint")));
        globalButton = Button.builder(Component.translatable("button.evdatra.highlight_use_global"), b -> {
            config().highlightBlockColors.remove(id);
            XRayConfigManager.save();
            rebuildWidgets();  // back to inheriting: rebuild repaints swatch + sliders and disables this
        }).build();
        globalButton.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.highlight_use_global")));
        // Disabled when there is no entry to remove.
        globalButton.active = !inherits();

        // Rows are placed at panel-relative coordinates from 0; the returned bottom plus rowGap is
        // where the sliders start.
        int y = GuiLayout.row(0, 0, width, colorButton, globalButton) + metrics.rowGap;
        panel.add(colorButton);
        panel.add(globalButton);

        // One live slider per RGB channel.
        int initial = color();
        for (int channel = 0; channel < 3; channel++) {
            // Shifts 16, 8 and 0 select red, green and blue. Example: with 0xFF3366CC, channel 1
            // reads 0x66 = 102, which starts the slider at 0.4.
            int shift = 16 - 8 * channel;
            int index = channel;
            AbstractSliderButton slider = new AbstractSliderButton(
                    0, 0, width, 20, Component.empty(), ((initial >>> shift) & 0xFF) / 255.0) {
                {
                    // Runs in the instance initializer so the label shows the starting value
                    // before the slider is first moved.
                    updateMessage();
                }

                @Override
                protected void updateMessage() {
                    setMessage(Component.translatable("option.evdatra.color." + index,
                            (int) Math.round(value * 255.0)));
                }

                @Override
                protected void applyValue() {
                    // Reads the effective color, replaces only this channel's byte and writes an
                    // entry. Example: green at 1.0 on 0xFF3366CC gives 0xFF33FFCC. On a block that
                    // inherits, the other two channels are copied from the global color into the
                    // new entry.
                    setColor((color() & ~(0xFF << shift)) | ((int) Math.round(value * 255.0) << shift));
                    // The buttons are updated in place, because a rebuild would replace the slider
                    // being dragged.
                    colorButton.setMessage(colorLabel());
                    globalButton.active = !inherits();
                }
            };
            y = GuiLayout.row(0, y, width, slider) + metrics.rowGap;
            panel.add(slider);
        }

        // Swatch showing the effective color.
        AbstractWidget preview = new AbstractWidget(0, y, width, 16,
                Component.translatable("option.evdatra.highlight_preview")) {
            @Override
            protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
                int x = getX();
                int y = getY();
                // color() is read on every frame, so the swatch follows each change without a
                // rebuild.
                g.fill(x, y, x + getWidth(), y + getHeight(), color());
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                defaultButtonNarrationText(output);
            }
        };
        panel.add(preview);
        return panel;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);
        // The title includes the block name; it is flattened to plain text and cut to the screen
        // width less 16 pixels so that a long name stays inside the screen.
        GlassTheme.title(g, font, Component.literal(font.plainSubstrByWidth(title.getString(), Math.max(0, width - 16))),
                width / 2, titleY);
    }

    @Override
    public void onClose() {
        XRayConfigManager.save();
        // The parent instance that opened this editor is shown again.
        Mc.setScreen(minecraft, parent);
    }
}
