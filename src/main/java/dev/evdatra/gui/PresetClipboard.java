package dev.evdatra.gui;

import dev.evdatra.XRayClient;
import dev.evdatra.compat.Mc;
import dev.evdatra.config.PresetTransfer;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.XRayRenderController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Exports and imports single presets through the system clipboard.
 *
 * <p>Import never writes on its own: a valid text opens a confirmation dialog
 * showing what arrives, and only on accept is {@link XRayConfigManager#save()}
 * called and a toast fired.
 */
public final class PresetClipboard {
    private PresetClipboard() {
    }

    private static final SystemToast.SystemToastId TOAST = new SystemToast.SystemToastId();

    /** Puts the given existing preset on the clipboard and confirms with a toast. */
    public static void exportPreset(Minecraft client, int index) {
        // index must refer to an existing preset; List.get throws otherwise.
        var preset = XRayConfigManager.get().presets.get(index);
        try {
            client.keyboardHandler.setClipboard(PresetTransfer.export(preset));
        } catch (RuntimeException e) {
            XRayClient.LOGGER.warn("Could not write the preset to the clipboard", e);
            toast(client, "message.evdatra.preset_export.failed_title",
                    Component.translatable("message.evdatra.preset_export.failed"));
            return;
        }
        toast(client, "message.evdatra.preset_export.title",
                Component.translatable("message.evdatra.preset_export.done", preset.name, preset.visibleBlocks.size()));
    }

    /**
     * Reads the clipboard into the given existing preset. A failure only ever
     * reaches a toast; a valid text first opens a dialog showing the incoming
     * name, block count, and how many entries could not be understood.
     */
    public static void importPreset(Minecraft client, Screen parent, int index) {
        String text;
        try {
            text = client.keyboardHandler.getClipboard();
        } catch (RuntimeException e) {
            XRayClient.LOGGER.warn("Could not read the clipboard", e);
            // A failed read becomes null and goes through the same parse and failure toast as any
            // bad text.
            text = null;
        }
        PresetTransfer.Result result = PresetTransfer.parse(text);
        if (result instanceof PresetTransfer.Failure failure) {
            fail(client, Component.translatable(failure.key(), failure.args()));
            return;
        }
        PresetTransfer.Imported imported = (PresetTransfer.Imported) result;
        int skipped = imported.skippedInvalid() + imported.skippedUnknown();
        // An import with no blocks is still offered when nothing was skipped. It is refused only
        // when every entry was dropped.
        if (imported.blocks().isEmpty() && skipped > 0) {
            fail(client, Component.translatable("message.evdatra.preset_import.no_valid_entries", skipped));
            return;
        }

        // The config is captured now, so the accept callback writes into this same object.
        XRayConfig config = XRayConfigManager.get();
        String current = config.presets.get(index).name;
        // A text without a name keeps the preset's current name.
        String incoming = imported.name() != null ? imported.name() : current;
        var details = Component.translatable("message.evdatra.preset_import.confirm",
                incoming, imported.blocks().size());
        if (skipped > 0) {
            details = details.copy().append("\n").append(Component.translatable("message.evdatra.preset_import.skipped",
                    imported.skippedInvalid(), imported.skippedUnknown()));
        }
        // Whether the dialog is accepted or cancelled, it always returns to the parent screen.
        Mc.setScreen(client, new ConfirmScreen(accepted -> {
            if (accepted) {
                PresetTransfer.apply(config, index, imported);
                XRayConfigManager.save();
                // Apply the new preset to rendering right away.
                XRayRenderController.apply();
                toast(client, "message.evdatra.preset_import.done_title",
                        Component.translatable("message.evdatra.preset_import.done", incoming, imported.blocks().size()));
            }
            Mc.setScreen(client, parent);
        },
                Component.translatable("message.evdatra.preset_import.confirm_title", current),
                details));
    }

    private static void fail(Minecraft client, Component message) {
        toast(client, "message.evdatra.preset_import.failed_title", message);
    }

    private static void toast(Minecraft client, String titleKey, Component message) {
        ToastManager toasts = client.gui.toastManager();
        // Every message shares one toast id, so a new one replaces the toast on screen instead of
        // stacking.
        SystemToast.addOrUpdate(toasts, TOAST, Component.translatable(titleKey), message);
    }
}
