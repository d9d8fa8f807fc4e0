/*
 * Keeps faces Indigo would cull on blocks XRayState selects, where keepCulledFace agrees;
 * otherwise the original shouldCullSide runs unchanged.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.XRayState;

import net.fabricmc.fabric.impl.client.indigo.renderer.render.BlockRenderInfo;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Force-keeps covered faces on selected blocks only, by stopping Indigo from culling
 * a side when {@link XRayState#keepCulledFace} says it should stay.
 */
@Mixin(value = BlockRenderInfo.class, remap = false)
public abstract class IndigoCullMixin {
    /**
     * Shadowed state of the block being rendered; null is checked before use.
     */
    @Shadow(remap = false) public class_2680 blockState;

    @Inject(method = "shouldCullSide", at = @At("HEAD"), cancellable = true, remap = false)
    private void xray$faces(@Nullable class_2350 side, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object lets the mixin read the target's blockView and blockPos.
        BlockRenderInfo info = (BlockRenderInfo) (Object) this;
        // The side may be null and is passed on as-is.
        if (blockState != null && XRayState.selected(blockState) && XRayState.keepCulledFace(info.blockView, info.blockPos, side)) {
            // False draws the side; setting a return value also cancels the original method.
            cir.setReturnValue(false);
        }
    }
}
