package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.evdatra.gui.GlassTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Screen.class)
public abstract class GlassScreenMixin {
    private static final String BACKGROUND = "extractBackground";
    private static final String MENU = "Lnet/minecraft/client/gui/screens/Screen;extractMenuBackground(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V";

    @WrapOperation(method = "extractTransparentBackground", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fillGradient(IIIIII)V"))
    private void evdatra$glassGradient(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int top, int bottom, Operation<Void> original) {
        Screen screen = (Screen) (Object) this;
        // Only screens that GlassTheme owns get the backdrop. It spans the full width by height
        // size instead of the gradient's own corners.
        if (GlassTheme.owns(screen)) GlassTheme.backdrop(g, screen.width, screen.height);
        else original.call(g, x0, y0, x1, y1, top, bottom);
    }

    @WrapOperation(method = BACKGROUND, at = @At(value = "INVOKE", target = MENU))
    private void evdatra$glassMenu(Screen screen, GuiGraphicsExtractor g, Operation<Void> original) {
        // Both the gradient path and the menu path are wrapped, so an owned screen gets the same
        // backdrop whichever branch extractBackground takes. The check uses the call's receiver.
        if (GlassTheme.owns(screen)) GlassTheme.backdrop(g, screen.width, screen.height);
        else original.call(screen, g);
    }
}
