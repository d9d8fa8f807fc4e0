/*
 * Alters each submitModel call on SubmitNodeCollection according to BlockEntityContext: faint
 * models may be dropped, or switched to the faint render type and given X-Ray's alpha, and
 * selected ones get full-bright light. Every handler reads the context at HEAD, so the context has
 * to be set before the model is submitted.
 */
package dev.evdatra.mixin;

import dev.evdatra.compat.IrisCompat;
import dev.evdatra.compat.Mc;
import dev.evdatra.render.BlockEntityContext;
import dev.evdatra.render.XRayPipelines;
import dev.evdatra.render.XRayState;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SubmitNodeCollection.class)
public abstract class ModelSubmitMixin {

    @Inject(method = "submitModel", at = @At("HEAD"), cancellable = true)
    private void xray$hide(CallbackInfo ci) {
        // Faint models are also skipped in the Iris shadow pass.
        if (BlockEntityContext.faint() && (XRayState.hideFaintModels() || IrisCompat.shadowPass())) ci.cancel();
    }

    /**
     * Non-faint submissions keep their original render type.
     */
    @ModifyVariable(method = "submitModel", at = @At("HEAD"), argsOnly = true)
    private RenderType xray$type(RenderType type) {
        return BlockEntityContext.faint() ? XRayPipelines.faintModel(type) : type;
    }

    /**
     * Ordinal 2 picks the third int argument of submitModel, which is rewritten through
     * XRayState.alpha only while the current model is faint.
     */
    @ModifyVariable(method = "submitModel", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private int xray$color(int color) {
        return BlockEntityContext.faint() ? XRayState.alpha(color) : color;
    }

    /**
     * ordinal 0 is the first int argument. Mc.FULL_BRIGHT, 0xF000F0, packs block light 15 (15 <<
     * 4) and sky light 15 (15 << 20).
     */
    @ModifyVariable(method = "submitModel", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int xray$light(int light) {
        // Full-bright packed light for selected block entities.
        return BlockEntityContext.selected() ? Mc.FULL_BRIGHT : light;
    }
}
