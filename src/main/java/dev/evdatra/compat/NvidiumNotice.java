package dev.evdatra.compat;

import dev.evdatra.XRayClient;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * One-time log and local chat warning when Nvidium is installed, since it is not
 * supported and can break X-Ray rendering.
 */
public final class NvidiumNotice {

    private static boolean shown;

    private NvidiumNotice() {
    }

    /** Called each client tick; fires once, after the player has joined a world. */
    public static void tick(Minecraft mc) {
        // Waits for a player so the chat message has somewhere to appear. Setting shown first
        // limits the notice to one per process.
        if (shown || mc.player == null || !Platform.isModLoaded("nvidium")) return;
        shown = true;
        XRayClient.LOGGER.warn("[XRay] Nvidium {} is installed; it is not supported and can break " + "X-Ray rendering", Platform.modVersion("nvidium"));
        Mc.localChat(mc, Component.translatable("message.evdatra.nvidium").withStyle(ChatFormatting.YELLOW));
    }
}
