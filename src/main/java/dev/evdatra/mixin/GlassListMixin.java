/*
 * Four HEAD injections restyle AbstractSelectionList while GlassTheme is active. The background
 * becomes a glass panel, separators are dropped, the row under the mouse gets a highlight before
 * it is drawn, and the selection frame becomes a glass selection that reflects keyboard focus.
 * When the theme is off, each injection returns without changing anything.
 */
package dev.evdatra.mixin;

import dev.evdatra.gui.GlassTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.layouts.LayoutElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Restyles every {@link net.minecraft.client.gui.components.AbstractSelectionList}. */
@Mixin(AbstractSelectionList.class)
public abstract class GlassListMixin {
    /**
     * The target method names are kept as constants so each annotation uses the same spelling.
     */
    private static final String BACKGROUND = "extractListBackground";
    private static final String SEPARATORS = "extractListSeparators";
    private static final String ITEM = "extractItem";
    private static final String SELECTION = "extractSelection";

    /**
     * Feeds the list's own focus through GlassTheme.keyboardFocus to choose the selection style.
     */
    private boolean evdatra$keyboardFocus() {
        return GlassTheme.keyboardFocus(((AbstractSelectionList<?>) (Object) this).isFocused());
    }

    /** Replaces the list background with a glass panel covering the list bounds. */
    @Inject(method = BACKGROUND, at = @At("HEAD"), cancellable = true)
    private void evdatra$glassBackground(GuiGraphicsExtractor g, CallbackInfo ci) {
        if (!GlassTheme.active()) {
            return;
        }
        AbstractSelectionList<?> self = (AbstractSelectionList<?>) (Object) this;
        // Position plus size is converted to corners, as in every GlassTheme call here: the right
        // edge is getX() + getWidth().
        GlassTheme.listPanel(g, self.getX(), self.getY(), self.getX() + self.getWidth(), self.getY() + self.getHeight());
        // Cancelling skips the vanilla background, so only the panel is drawn.
        ci.cancel();
    }

    @Inject(method = SEPARATORS, at = @At("HEAD"), cancellable = true)
    private void evdatra$noSeparators(GuiGraphicsExtractor g, CallbackInfo ci) {
        if (GlassTheme.active()) {
            ci.cancel();
        }
    }

    /**
     * This injection is not cancellable: the highlight is drawn first and the vanilla entry is
     * then drawn on top of it.
     */
    @Inject(method = ITEM, at = @At("HEAD"))
    private void evdatra$rowHover(
            GuiGraphicsExtractor g,
            int mouseX,
            int mouseY,
            float partialTick,
            @Coerce LayoutElement entry,
            CallbackInfo ci) {
        // @Coerce lets the entry be typed as LayoutElement. containsPoint tests the mouse against
        // the entry rectangle, so only the row under the cursor is highlighted.
        if (GlassTheme.active() && entry.getRectangle().containsPoint(mouseX, mouseY)) {
            GlassTheme.rowHover(g, entry.getX(), entry.getY(), entry.getX() + entry.getWidth(), entry.getY() + entry.getHeight());
        }
    }

    @Inject(method = SELECTION, at = @At("HEAD"), cancellable = true)
    private void evdatra$glassSelection(GuiGraphicsExtractor g, @Coerce LayoutElement entry, int borderColor, CallbackInfo ci) {
        if (!GlassTheme.active()) {
            return;
        }
        // borderColor is ignored, and the glass selection's styling depends only on the focus
        // flag.
        GlassTheme.rowSelection(g, entry.getX(), entry.getY(), entry.getX() + entry.getWidth(), entry.getY() + entry.getHeight(), evdatra$keyboardFocus());
        ci.cancel();
    }
}
