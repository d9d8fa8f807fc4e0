package dev.evdatra.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/** Minecraft client calls whose spelling differs between mapping layers (Mojang names vs
 *  Forge SRG), so each is spelled once. */
public final class Mc {
    /**
     * Written into every vertex lightmap entry of selected and cave blocks by SodiumBlockMixin.
     */
    public static final int FULL_BRIGHT = 0xF000F0;

    private Mc() {}

    public static Screen screen(Minecraft client) {
        return client.f_91080_;
    }

    public static Screen screen() {
        return screen(Minecraft.m_91087_());
    }

    public static void setScreen(Minecraft client, Screen screen) {
        client.m_91152_(screen);
    }

    public static void setScreen(Screen screen) {
        setScreen(Minecraft.m_91087_(), screen);
    }

    public static void overlay(Minecraft client, Component message) {
        client.f_91065_.m_93063_(message, false);
    }

    public static void localChat(Minecraft client, Component message) {
        client.f_91065_.m_93076_().m_93785_(message);
    }

    public static Block block(String id) {
        // Yields null when the parsed key is null or fails the registry check, so callers must
        // handle null rather than receive a default block.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key != null && BuiltInRegistries.f_256975_.m_7804_(key) ? BuiltInRegistries.f_256975_.m_7745_(key) : null;
    }

    public static EntityType<?> entityType(String id) {
        // Same rule as block(): a null key or one failing the registry check gives null.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key != null && BuiltInRegistries.f_256780_.m_7804_(key) ? BuiltInRegistries.f_256780_.m_7745_(key) : null;
    }

    public static ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
