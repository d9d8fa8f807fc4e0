package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.evdatra.gui.GlassTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Screen.class)
public abstract class GlassScreenMixin {
    private static final String BACKGROUND = "renderBackground";
    private static final String MENU = "Lnet/minecraft/client/gui/screens/Screen;renderMenuBackground(Lnet/minecraft/client/gui/GuiGraphics;)V";

    @WrapOperation(method = BACKGROUND, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fillGradient(IIIIII)V"))
    private void evdatra$glassGradient(GuiGraphics g, int x0, int y0, int x1, int y1, int top, int bottom, Operation<Void> original) {
        Screen screen = (Screen) (Object) this;
        // Only screens that GlassTheme owns get the backdrop. It spans the full f_96543_ by
        // f_96544_ size instead of the gradient's own corners.
        if (GlassTheme.owns(screen)) GlassTheme.backdrop(g, screen.f_96543_, screen.f_96544_);
        else original.call(g, x0, y0, x1, y1, top, bottom);
    }

    @WrapOperation(method = BACKGROUND, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/Screen;renderDirtBackground(Lnet/minecraft/client/gui/GuiGraphics;)V"))
    private void evdatra$glassDirt(Screen screen, GuiGraphics g, Operation<Void> original) {
        // Both the gradient path and the dirt path are wrapped, so an owned screen gets the same
        // backdrop whichever branch renderBackground takes. The check uses the call's receiver.
        if (GlassTheme.owns(screen)) GlassTheme.backdrop(g, screen.f_96543_, screen.f_96544_);
        else original.call(screen, g);
    }
}
