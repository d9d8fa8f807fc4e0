/*
 * Replaces the stock sprite background of every AbstractButton with GlassTheme's painted button
 * while the theme is active. The wrap intercepts the blitSprite call inside extractDefaultSprite.
 * When the theme is off, the original call runs with its arguments unchanged.
 */
package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.gui.GlassTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(AbstractButton.class)
public abstract class GlassButtonMixin {
    /**
     * The descriptor must match blitSprite's exact signature (pipeline, sprite id, five ints) for
     * the injection to find its target.
     */
    private static final String BLIT = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V";

    @WrapOperation(method = "extractDefaultSprite", at = @At(value = "INVOKE", target = BLIT))
    private void evdatra$glassButton(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h, int color, Operation<Void> original) {
        // Only the background sprite blit is replaced; the button's label and the rest of
        // extractContents still draw as usual.
        if (GlassTheme.active()) evdatra$paint(g);
        else original.call(g, pipeline, sprite, x, y, w, h, color);
    }

    private void evdatra$paint(GuiGraphicsExtractor g) {
        // The cast through Object compiles because the mixin is merged into AbstractButton, so
        // this is the button itself.
        AbstractButton self = (AbstractButton) (Object) this;
        // GlassTheme receives corners rather than a size: x=10 and width=200 give a right edge of
        // 210.
        GlassTheme.button(g, self.getX(), self.getY(), self.getX() + self.getWidth(), self.getY() + self.getHeight(), self.isActive(), self.isHovered(), GlassTheme.keyboardFocus(self.isFocused()));
    }
}
