/*
 * Wraps the first two matching blitSprite calls in the slider's extractWidgetRenderState, treating
 * the first as the track and the second as the handle. With GlassTheme active, each is replaced by
 * a glass draw over the same rectangle; otherwise the call is forwarded with every argument,
 * including the trailing colour. The track draw gets the current value and keyboard focus, and the
 * handle draw gets the active and hovered state.
 */
package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.gui.GlassTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Draws slider tracks and handles with the glass theme while it is active. */
@Mixin(AbstractSliderButton.class)
public abstract class GlassSliderMixin {
    /**
     * Holds the slider position, which is passed to the track draw so the glass fill can show it.
     */
    @Shadow protected double value;

    private static final String RENDER = "extractWidgetRenderState";
    /**
     * This descriptor is the blitSprite overload with an extra trailing int, which the wrappers
     * forward as color. It differs from the overload the edit box wraps.
     */
    private static final String BLIT =
            "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite("
                    + "Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;"
                    + "Lnet/minecraft/resources/Identifier;IIIII)V";

    /**
     * Both helpers turn x, y, w, h into corner coordinates before calling GlassTheme. For example,
     * x 5 and w 150 give a right edge of 155.
     */
    private void evdatra$track(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        AbstractSliderButton self = (AbstractSliderButton) (Object) this;
        GlassTheme.sliderTrack(g, x, y, x + w, y + h, this.value, self.isActive(), GlassTheme.keyboardFocus(self.isFocused()));
    }

    private void evdatra$handle(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        AbstractSliderButton self = (AbstractSliderButton) (Object) this;
        GlassTheme.sliderHandle(g, x, y, x + w, y + h, self.isActive(), self.isHovered());
    }

    /**
     * ordinal 0 picks the first matching call in the method, and this wrapper treats it as the
     * track.
     */
    @WrapOperation(
            method = RENDER,
            at = @At(value = "INVOKE", target = BLIT, ordinal = 0))
    private void evdatra$glassTrack(
            GuiGraphicsExtractor g,
            RenderPipeline pipeline,
            Identifier sprite,
            int x,
            int y,
            int w,
            int h,
            int color,
            Operation<Void> original) {
        if (GlassTheme.active()) {
            evdatra$track(g, x, y, w, h);
        } else {
            // color is used only on this vanilla path; the glass draws ignore it.
            original.call(g, pipeline, sprite, x, y, w, h, color);
        }
    }

    /**
     * ordinal 1 picks the second matching call, treated as the handle. If the target's draw order
     * changed, the two wrappers would swap roles.
     */
    @WrapOperation(
            method = RENDER,
            at = @At(value = "INVOKE", target = BLIT, ordinal = 1))
    private void evdatra$glassHandle(
            GuiGraphicsExtractor g,
            RenderPipeline pipeline,
            Identifier sprite,
            int x,
            int y,
            int w,
            int h,
            int color,
            Operation<Void> original) {
        if (GlassTheme.active()) {
            evdatra$handle(g, x, y, w, h);
        } else {
            original.call(g, pipeline, sprite, x, y, w, h, color);
        }
    }
}
