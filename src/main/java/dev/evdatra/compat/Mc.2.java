package dev.evdatra.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/** Shared helpers over the Minecraft client, registry and identifier APIs. */
public final class Mc {
    /** Fullbright packed lightmap value. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private Mc() {}

    /** Currently displayed screen. */
    public static Screen screen(Minecraft client) {
        // Returns null when no screen is open.
        return client.gui.screen();
    }

    public static Screen screen() {
        return screen(Minecraft.getInstance());
    }

    public static void setScreen(Minecraft client, Screen screen) {
        client.gui.setScreen(screen);
    }

    public static void setScreen(Screen screen) {
        setScreen(Minecraft.getInstance(), screen);
    }

    public static void overlay(Minecraft client, Component message) {
        // The message is shown as the action-bar overlay; it is not added to chat.
        client.gui.hud.setOverlayMessage(message, false);
    }

    public static void localChat(Minecraft client, Component message) {
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    /** Returns null when the id does not name a block. */
    public static Block block(String id) {
        // tryParse gives null for malformed ids. The containsKey check makes an unknown but
        // well-formed id yield null rather than a registry fallback.
        Identifier key = Identifier.tryParse(id);
        return key != null && BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.getValue(key) : null;
    }

    /** Returns null when the id does not name an entity type. */
    public static EntityType<?> entityType(String id) {
        Identifier key = Identifier.tryParse(id);
        // The same null rules as block apply here.
        return key != null && BuiltInRegistries.ENTITY_TYPE.containsKey(key)
            ? BuiltInRegistries.ENTITY_TYPE.getValue(key) : null;
    }

    /** Builds an identifier from a namespace and a path. */
    public static Identifier id(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
