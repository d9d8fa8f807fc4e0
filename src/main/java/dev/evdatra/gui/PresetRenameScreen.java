/*
 * Lets the user rename one saved preset. init builds a text field prefilled with the preset's
 * current name and capped at the config's maximum name length, with Done and Cancel buttons in one
 * row below it. Done trims the text, stores it in the preset and saves the config when anything is
 * left, then returns to the parent screen. Cancel returns to the parent without changing the
 * preset.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.Mc;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PresetRenameScreen extends Screen {
    private final Screen parent;
    /**
     * Index into the config's preset list. Both init and save look the preset up by this index, so
     * it must still be in range when either runs.
     */
    private final int presetIndex;
    private EditBox name;

    public PresetRenameScreen(Screen parent, int presetIndex) {
        super(Component.translatable("screen.evdatra.rename_preset"));
        this.parent = parent;
        this.presetIndex = presetIndex;
    }

    @Override
    protected void init() {
        int controlWidth = GuiLayout.contentWidth(width, 300);
        int x = (width - controlWidth) / 2;
        name = new EditBox(font, x, height / 2 - 24, controlWidth, 20, title);
        name.setMaxLength(XRayConfig.MAX_PRESET_NAME_LENGTH);
        name.setValue(XRayConfigManager.get().presets.get(presetIndex).name);
        addRenderableWidget(name);
        Button done = addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> save()).build());
        Button cancel = addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose()).build());
        GuiLayout.row(x, height / 2 + 4, controlWidth, done, cancel);
        setInitialFocus(name);
    }

    private void save() {
        String value = name.getValue().trim();
        // A blank or whitespace-only entry keeps the old name instead of storing an empty one, but
        // the screen still closes.
        if (!value.isEmpty()) {
            XRayConfigManager.get().presets.get(presetIndex).name = value;
            XRayConfigManager.save();
        }
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);
        // The title is drawn 48 pixels above the centre, which puts it above the field at 24
        // pixels above the centre.
        GlassTheme.title(g, font, title, width / 2, height / 2 - 48);
    }

    @Override
    public void onClose() {
        Mc.setScreen(minecraft, parent);
    }
}
