package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.evdatra.gui.GlassTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(AbstractButton.class)
public abstract class GlassButtonMixin {
    private static final String BLIT = "Lnet/minecraft/client/gui/GuiGraphics;blitNineSliced(Lnet/minecraft/resources/ResourceLocation;IIIIIIIIII)V";

    @WrapOperation(method = "renderWidget", at = @At(value = "INVOKE", target = BLIT))
    private void evdatra$glassButton(GuiGraphics g, ResourceLocation texture, int x, int y, int w, int h, int sliceW, int sliceH, int uw, int vh, int u, int v, Operation<Void> original) {
        // Only the nine-sliced background blit is replaced; the rest of renderWidget still draws
        // as usual.
        if (GlassTheme.active()) evdatra$paint(g);
        else original.call(g, texture, x, y, w, h, sliceW, sliceH, uw, vh, u, v);
    }

    private void evdatra$paint(GuiGraphics g) {
        AbstractButton self = (AbstractButton) (Object) this;
        // GlassTheme.button takes corner coordinates, so size is added to position: x 10 with
        // width 200 gives a right edge of 210.
        GlassTheme.button(g, self.m_252754_(), self.m_252907_(), self.m_252754_() + self.m_5711_(), self.m_252907_() + self.m_93694_(), self.m_142518_(), self.m_274382_(), GlassTheme.keyboardFocus(self.m_93696_()));
    }
}
