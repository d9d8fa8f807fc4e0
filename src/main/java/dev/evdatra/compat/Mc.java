package dev.evdatra.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/**
 * Small helpers around {@link Minecraft} GUI and registry access used by the mod. Minecraft client
 * calls whose spelling differs between mapping layers are spelled here once.
 */
public final class Mc {

    /** Packed light value for full sky and block light. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private Mc() {
    }

    /** Current screen of the given instance. */
    public static Screen screen(Minecraft mc) {
        // Returns null when no screen is open.
        return mc.gui.screen();
    }

    /** Current screen of the active Minecraft instance. */
    public static Screen screen() {
        return screen(Minecraft.getInstance());
    }

    /** Opens {@code screen} on the given instance. */
    public static void setScreen(Minecraft mc, Screen screen) {
        mc.gui.setScreen(screen);
    }

    /** Opens {@code screen} on the active Minecraft instance. */
    public static void setScreen(Screen screen) {
        setScreen(Minecraft.getInstance(), screen);
    }

    /** Shows {@code message} as the HUD overlay message. */
    public static void overlay(Minecraft mc, Component message) {
        // The message is shown as the action-bar overlay; it is not added to chat.
        mc.gui.hud.setOverlayMessage(message, false);
    }

    /** Adds a client-side system message to the chat. */
    public static void localChat(Minecraft mc, Component message) {
        mc.gui.hud.getChat().addClientSystemMessage(message);
    }

    /** Block by ID string, or {@code null} when unknown. */
    public static Block block(String id) {
        // tryParse yields null for a malformed ID.
        Identifier key = Identifier.tryParse(id);
        // The block registry returns its default entry for unknown keys, so the containsKey check
        // is what makes unknown IDs return null.
        return key != null && BuiltInRegistries.BLOCK.containsKey(key)
                ? BuiltInRegistries.BLOCK.getValue(key) : null;
    }

    /** Entity type by ID string, or {@code null} when unknown. */
    public static EntityType<?> entityType(String id) {
        Identifier key = Identifier.tryParse(id);
        // Same containsKey guard as block, so an unknown ID returns null rather than the registry
        // default.
        return key != null && BuiltInRegistries.ENTITY_TYPE.containsKey(key)
                ? BuiltInRegistries.ENTITY_TYPE.getValue(key) : null;
    }

    /** Creates an {@link Identifier} from namespace and path. */
    public static Identifier id(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
