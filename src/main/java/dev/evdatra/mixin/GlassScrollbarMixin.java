/*
 * Replaces the two four-int blitSprite calls inside AbstractScrollArea's extractScrollbar with
 * GlassTheme drawing whenever GlassTheme.active() is true. Each wrapper gets that call's arguments
 * plus the original operation. When the theme is off, it forwards every argument unchanged, so
 * vanilla output is untouched. The wrappers depend on extractScrollbar calling that overload
 * twice, first for the track and then for the scroller.
 */
package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.gui.GlassTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractScrollArea;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Draws list scrollbars with the glass theme while it is active. */
@Mixin(AbstractScrollArea.class)
public abstract class GlassScrollbarMixin {
    /**
     * Target method name shared by both injectors; both wrappers depend on extractScrollbar
     * keeping this name.
     */
    private static final String SCROLLBAR = "extractScrollbar";
    /** blitSprite overload with four ints, as text boxes use. */
    private static final String BLIT =
            "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite("
                    + "Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;"
                    + "Lnet/minecraft/resources/Identifier;IIII)V";

    /** Ordinal 0 is the track, drawn first; ordinal 1 below is the scroller drawn over it. */
    @WrapOperation(
            method = SCROLLBAR,
            at = @At(value = "INVOKE", target = BLIT, ordinal = 0))
    private void evdatra$glassTrack(
            GuiGraphicsExtractor g,
            RenderPipeline pipeline,
            Identifier sprite,
            int x,
            int y,
            int w,
            int h,
            Operation<Void> original) {
        // The theme is checked on every draw, so switching it takes effect at the next scrollbar
        // draw without any reload.
        if (GlassTheme.active()) {
            // GlassTheme takes corner coordinates, so width and height become x + w and y + h.
            GlassTheme.scrollTrack(g, x, y, x + w, y + h);
        } else {
            // The original pipeline and sprite are passed back untouched, so the vanilla track
            // looks exactly as it would without this mixin.
            original.call(g, pipeline, sprite, x, y, w, h);
        }
    }

    /**
     * Ordinal 1 is the second matching call in extractScrollbar; another four-int blitSprite
     * placed before it would shift which sprite this wraps.
     */
    @WrapOperation(
            method = SCROLLBAR,
            at = @At(value = "INVOKE", target = BLIT, ordinal = 1))
    private void evdatra$glassThumb(
            GuiGraphicsExtractor g,
            RenderPipeline pipeline,
            Identifier sprite,
            int x,
            int y,
            int w,
            int h,
            Operation<Void> original) {
        // For example, a scroller at x=100, y=20, w=6, h=30 reaches GlassTheme as the rectangle
        // (100,20) to (106,50).
        if (GlassTheme.active()) {
            // The scroller is drawn only when the content scrolls, so it is always enabled here.
            GlassTheme.scrollThumb(g, x, y, x + w, y + h, true);
        } else {
            // Same fallback as the track: vanilla arguments are forwarded unchanged.
            original.call(g, pipeline, sprite, x, y, w, h);
        }
    }
}
