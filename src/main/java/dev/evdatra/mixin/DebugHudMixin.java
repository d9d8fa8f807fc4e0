package dev.evdatra.mixin;

import dev.evdatra.debug.DebugHud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
abstract class DebugHudMixin {

    // Draws the debug overlay after the rest of the HUD.
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void evdatra$debugHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // Runs on every Gui.extractRenderState pass, so whatever DebugHud.draw does is paid every
        // frame the HUD renders.
        DebugHud.draw(graphics);
    }
}
