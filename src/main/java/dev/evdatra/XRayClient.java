/*
 * Loads the config, registers eleven key bindings and hooks the client's lifecycle, tick, command
 * and HUD events, then turns each tick's queued key presses into feature toggles with an overlay
 * message. Keyboard presses of the fullbright and config bindings bypass the tick and arrive
 * through handlePriorityKey, while their mouse presses are drained in tick. Some toggles save the
 * config without re-rendering, while the x-ray, cave find, wireframe and preset toggles call
 * XRayRenderController.apply without saving here. Bindings saved as "key.keyboard.-1" are repaired
 * on request, and the options file is written on the following tick.
 */
package dev.evdatra;

import com.mojang.blaze3d.platform.InputConstants;

import dev.evdatra.command.XRayCommands;
import dev.evdatra.compat.EntityCullingCompat;
import dev.evdatra.compat.Mc;
import dev.evdatra.compat.NvidiumNotice;
import dev.evdatra.compat.Platform;
import dev.evdatra.compat.RendererCompatibility;
import dev.evdatra.config.BlockSelection;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.debug.DebugHud;
import dev.evdatra.gui.XRayConfigScreen;
import dev.evdatra.render.HighlightCache;
import dev.evdatra.render.StructureFinder;
import dev.evdatra.render.XRayRenderController;
import dev.evdatra.render.XRayState;
import dev.evdatra.update.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state is static, so every helper here works without an instance.
 */
public final class XRayClient implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("evdatra");

    /**
     * Assigned once in initialize and null before it runs, which is why handlePriorityKey and
     * repairLegacyUnbound test for null.
     */
    private static KeyMapping toggleKey;
    private static KeyMapping fullbrightKey;
    private static KeyMapping configKey;
    private static KeyMapping cyclePresetKey;
    private static KeyMapping quickAddKey;
    private static KeyMapping highlightKey;
    private static KeyMapping tracersKey;
    private static KeyMapping espKey;
    private static KeyMapping espTracersKey;
    private static KeyMapping caveFindKey;
    private static KeyMapping wireframeKey;
    /**
     * Set by repairLegacyKeyMappings and cleared in tick only after client.options.save() has run,
     * so a repair is written once.
     */
    private static boolean keyMappingsNeedSave;

    /**
     * Filled by registerKey in registration order; keyMappings returns this live list, not a copy.
     */
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    public static List<KeyMapping> keyMappings() {
        return KEY_MAPPINGS;
    }

    @Override
    public void onInitializeClient() {
        // Runs before the callbacks below are registered, so the config and key fields exist
        // before the first tick; the returned category is unused here.
        initialize();
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> RendererCompatibility.initialize());
        ClientTickEvents.END_CLIENT_TICK.register(XRayClient::tick);
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> XRayCommands.register(dispatcher));
        HudElementRegistry.addLast(Mc.id("evdatra", "debug_hud"), (graphics, delta) -> DebugHud.draw(graphics));
    }

    private static KeyMapping.Category initialize() {
        XRayConfigManager.load();
        // Must follow load so the published state reflects the file just read rather than
        // defaults.
        XRayState.publish(XRayConfigManager.get());
        boolean sodium = Platform.sodiumLoaded();
        LOGGER.info("[XRay] Renderer backend: {}", sodium ? "Sodium" : "Vanilla");
        // Bindings given InputConstants.UNKNOWN start unbound; the others receive the listed
        // numeric defaults.
        KeyMapping.Category category = KeyMapping.Category.register(Mc.id("evdatra", "controls"));
        toggleKey = registerKey("key.evdatra.toggle", 27, category);
        fullbrightKey = registerKey("key.evdatra.fullbright", 15, category);
        configKey = registerKey("key.evdatra.config", 10, category);
        cyclePresetKey = registerKey("key.evdatra.cycle_preset", InputConstants.UNKNOWN.getValue(), category);
        quickAddKey = registerKey("key.evdatra.quick_add_block", InputConstants.UNKNOWN.getValue(), category);
        highlightKey = registerKey("key.evdatra.highlight", 11, category);
        tracersKey = registerKey("key.evdatra.tracers", InputConstants.UNKNOWN.getValue(), category);
        espKey = registerKey("key.evdatra.esp", 13, category);
        espTracersKey = registerKey("key.evdatra.esp_tracers", 14, category);
        caveFindKey = registerKey("key.evdatra.cave_find", 24, category);
        wireframeKey = registerKey("key.evdatra.wireframe", InputConstants.UNKNOWN.getValue(), category);
        return category;
    }

    /**
     * Key handling sits between the compatibility ticks and the render-side ticks, so
     * HighlightCache, StructureFinder and the controller see toggles made in this same tick.
     */
    private static void tick(Minecraft client) {
        UpdateChecker.tick(client);
        NvidiumNotice.tick(client);
        EntityCullingCompat.tick();
        if (keyMappingsNeedSave) {
            client.options.save();
            keyMappingsNeedSave = false;
        }
        RendererCompatibility.tick();
        // Each loop drains every queued click, so two presses in one tick flip the flag twice and
        // leave it unchanged. Compatibility is refreshed before the flip so apply and
        // XRayState.supported() use current renderer state.
        while (toggleKey.consumeClick()) {
            RendererCompatibility.refresh();
            XRayConfigManager.get().enabled = !XRayConfigManager.get().enabled;
            XRayRenderController.apply();
            // Reads the published state after apply, not the config flag, and shows the
            // unavailable text when the renderer is unsupported.
            if (client.player != null) Mc.overlay(client, XRayState.supported() ? Component.literal("X-Ray: " + (XRayState.get().enabled() ? "ON" : "OFF")) : Component.literal("X-Ray unavailable with this renderer / shader pack"));
        }
        // Keyboard presses of these two bindings are handled in handlePriorityKey;
        // only mouse bindings are acted on here.
        while (fullbrightKey.consumeClick()) if (fullbrightKey.saveString().startsWith("key.mouse.")) toggleFullbright(client);
        while (configKey.consumeClick()) if (configKey.saveString().startsWith("key.mouse.")) Mc.setScreen(client, new XRayConfigScreen(Mc.screen(client)));
        // Cycles the active preset, re-renders with it and names the new preset in the overlay;
        // nothing is saved here.
        while (cyclePresetKey.consumeClick()) { XRayConfig config = XRayConfigManager.get(); config.cycleActivePreset(); XRayRenderController.apply(); if (client.player != null) Mc.overlay(client, Component.translatable("message.evdatra.preset", config.getActivePreset().name)); }
        while (quickAddKey.consumeClick()) addTargetedBlock(client);
        while (highlightKey.consumeClick()) toggleHighlight(client);
        while (tracersKey.consumeClick()) toggleTracers(client);
        while (espKey.consumeClick()) toggleEsp(client);
        while (espTracersKey.consumeClick()) toggleEspTracers(client);
        while (caveFindKey.consumeClick()) toggleCaveFind(client);
        while (wireframeKey != null && wireframeKey.consumeClick()) toggleWireframe(client);
        // These run every tick whether or not any key was pressed.
        HighlightCache.tick(client);
        StructureFinder.tick(client);
        XRayRenderController.tick(client);
        DebugHud.tick(client);
    }

    /**
     * The list keeps the constructed mapping, while the caller's field receives whatever
     * KeyMappingHelper.registerKeyMapping returns.
     */
    private static KeyMapping registerKey(String name, int defaultKey, KeyMapping.Category category) {
        KeyMapping mapping = new KeyMapping(name, InputConstants.UNKNOWN.getType(), defaultKey, category);
        KEY_MAPPINGS.add(mapping);
        return KeyMappingHelper.registerKeyMapping(mapping);
    }

    /**
     * Only the three bindings that default to unbound are checked. The non-short-circuit |= makes
     * each one be repaired even after an earlier one returns true, and resetMapping rebuilds key
     * lookup after the setKey calls.
     */
    public static void repairLegacyKeyMappings() {
        keyMappingsNeedSave |= repairLegacyUnbound(cyclePresetKey);
        keyMappingsNeedSave |= repairLegacyUnbound(quickAddKey);
        keyMappingsNeedSave |= repairLegacyUnbound(tracersKey);
        if (keyMappingsNeedSave) KeyMapping.resetMapping();
    }

    // Rebinds a mapping saved as the invalid "key.keyboard.-1" to the unknown key.
    private static boolean repairLegacyUnbound(KeyMapping mapping) {
        // A null mapping, as before initialize, or any other saved key leaves the binding
        // untouched and reports no change.
        if (mapping == null || !mapping.saveString().equals("key.keyboard.-1")) return false;
        LOGGER.warn("[XRay] Migrating invalid 26.2 key binding {} from -1 to {}", mapping.getName(), InputConstants.UNKNOWN.getValue());
        mapping.setKey(InputConstants.UNKNOWN);
        return true;
    }

    /**
     * Returns true to consume the event. It acts only when no screen is open and action is 1, so
     * typing in a screen never toggles fullbright or reopens the config.
     */
    public static boolean handlePriorityKey(Minecraft client, int action, KeyEvent event) {
        if (Mc.screen(client) != null || action != 1) return false;
        if (fullbrightKey != null && fullbrightKey.matches(event)) {
            toggleFullbright(client);
            return true;
        }
        if (configKey != null && configKey.matches(event)) {
            // Mc.screen is null here by the guard above, so the config screen is opened with no
            // parent screen.
            Mc.setScreen(client, new XRayConfigScreen(Mc.screen(client)));
            return true;
        }
        return false;
    }

    /**
     * Flips and saves immediately; no render apply is needed, and the overlay appears only when a
     * player exists.
     */
    private static void toggleFullbright(Minecraft client) {
        XRayConfig config = XRayConfigManager.get();
        config.fullbright = !config.fullbright;
        XRayConfigManager.save();
        if (client.player != null) Mc.overlay(client, Component.translatable("message.evdatra.fullbright",
            Component.translatable(config.fullbright ? "options.on" : "options.off")));
    }
    /**
     * Same save-then-notify pattern as fullbright, for block highlighting.
     */
    private static void toggleHighlight(Minecraft client) {
        XRayConfig config = XRayConfigManager.get(); config.highlightEnabled = !config.highlightEnabled; XRayConfigManager.save();
        if (client.player != null) Mc.overlay(client, Component.translatable("message.evdatra.highlight", Component.translatable(config.highlightEnabled ? "options.on" : "options.off")));
    }
    /**
     * Saved like the other overlay features and not re-applied to the renderer.
     */
    private static void toggleTracers(Minecraft client) { XRayConfig config = XRayConfigManager.get(); config.tracersEnabled = !config.tracersEnabled; XRayConfigManager.save(); if (client.player != null) Mc.overlay(client, Component.translatable("message.evdatra.tracers", Component.translatable(config.tracersEnabled ? "options.on" : "options.off"))); }
    public static void toggleEsp(Minecraft client) { XRayConfig config = XRayConfigManager.get(); config.mobEspEnabled = !config.mobEspEnabled; XRayConfigManager.save(); if (client.player != null) Mc.overlay(client, Component.translatable("message.evdatra.esp", Component.translatable(config.mobEspEnabled ? "options.on" : "options.off"))); }
    /**
     * Follows the x-ray toggle path: refresh, flip, apply, with no save, and the unavailable text
     * replaces the on/off message when unsupported.
     */
    public static void toggleCaveFind(Minecraft client) { RendererCompatibility.refresh(); XRayConfig config = XRayConfigManager.get(); config.caveFind = !config.caveFind; XRayRenderController.apply(); if (client.player != null) Mc.overlay(client, XRayState.supported() ? Component.translatable("message.evdatra.cave_find", Component.translatable(config.caveFind ? "options.on" : "options.off")) : Component.literal("X-Ray unavailable with this renderer / shader pack")); }
    /**
     * The overlay text is chosen by wireframeMessage from the new flag value.
     */
    public static void toggleWireframe(Minecraft client) { RendererCompatibility.refresh(); XRayConfig config = XRayConfigManager.get(); config.wireframe = !config.wireframe; XRayRenderController.apply(); if (client.player != null) Mc.overlay(client, wireframeMessage(config.wireframe)); }
    /**
     * When turning on, a device limit wins over a shader limit, so if both are flagged the device
     * message is shown; turning off always yields the plain on/off message.
     */
    public static Component wireframeMessage(boolean on) {
        if (on && XRayState.wireframeUnavailable()) return Component.translatable("message.evdatra.wireframe_device");
        if (on && XRayState.faintUnsupported()) return Component.translatable("message.evdatra.wireframe_shader");
        return Component.translatable("message.evdatra.wireframe",
                Component.translatable(on ? "options.on" : "options.off"));
    }
    /**
     * Same flip, save and notify pattern for mob ESP tracers.
     */
    public static void toggleEspTracers(Minecraft client) { XRayConfig config = XRayConfigManager.get(); config.mobEspTracersEnabled = !config.mobEspTracersEnabled; XRayConfigManager.save(); if (client.player != null) Mc.overlay(client, Component.translatable("message.evdatra.esp_tracers", Component.translatable(config.mobEspTracersEnabled ? "options.on" : "options.off"))); }

    /**
     * Adds the looked-at block's registry id, such as "minecraft:stone", to the active preset's
     * visible set. With no player, level or block hit it returns early, showing the no-block
     * message only if a player exists.
     */
    public static void addTargetedBlock(Minecraft client) {
        if (client.player == null || client.level == null || client.hitResult == null || client.hitResult.getType() != HitResult.Type.BLOCK) { if (client.player != null) Mc.overlay(client, Component.translatable("message.evdatra.no_block_targeted")); return; }
        BlockHitResult blockHit = (BlockHitResult) client.hitResult;
        Block block = client.level.getBlockState(blockHit.getBlockPos()).getBlock();
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        XRayConfig config = XRayConfigManager.get();
        Component blockName = block.getName(); String presetName = config.getActivePreset().name;
        // When add reports false the id was already present, so the message says so and the
        // renderer is not re-applied.
        if (!config.getActiveVisibleBlocks().add(id)) { Mc.overlay(client, Component.translatable("message.evdatra.already_added", blockName, presetName)); return; }
        // The added path re-renders with the new block and picks a separate message when
        // BlockSelection.common reports the block as common.
        XRayRenderController.apply(); Mc.overlay(client, BlockSelection.common(block) ? Component.translatable("message.evdatra.added_common", blockName, presetName) : Component.translatable("message.evdatra.added", blockName, presetName));
    }
}
