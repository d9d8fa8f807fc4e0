/*
 * Intercepts the blitSprite calls in EditBox.extractWidgetRenderState that match the descriptor.
 * With the glass theme active, it draws a glass field over the same rectangle and passes the box's
 * focus; otherwise it forwards the call unchanged.
 */
package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.gui.GlassTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Draws text box backgrounds with the glass theme while it is active. */
@Mixin(EditBox.class)
public abstract class GlassEditBoxMixin {
    /**
     * Casting through Object is how the mixin reaches the target's own isFocused.
     */
    private boolean evdatra$focused() {
        return ((EditBox) (Object) this).isFocused();
    }

    @WrapOperation(
            method = "extractWidgetRenderState",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void evdatra$glassField(
            GuiGraphicsExtractor g,
            RenderPipeline pipeline,
            Identifier sprite,
            int x,
            int y,
            int w,
            int h,
            Operation<Void> original) {
        if (GlassTheme.active()) {
            // GlassTheme.field takes corner coordinates, so the right edge is x + w. For example,
            // x 10 and w 200 give a right edge of 210, and y + h gives the bottom edge the same
            // way.
            GlassTheme.field(g, x, y, x + w, y + h, evdatra$focused());
        } else {
            // The original call receives the pipeline and sprite untouched, so vanilla rendering
            // is unchanged when the theme is off.
            original.call(g, pipeline, sprite, x, y, w, h);
        }
    }
}
