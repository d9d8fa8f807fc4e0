/*
 * Forces Sodium's block occlusion cache to report a face as drawable when XRayState selects the
 * block state and asks to keep that face, leaving every other decision to Sodium.
 */
package dev.evdatra.compat.sodium;

import dev.evdatra.render.XRayState;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockOcclusionCache;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockOcclusionCache.class, remap = false)
public abstract class SodiumCullMixin {
    /**
     * Injects at the head of shouldDrawSide, with remapping off because the target is a Sodium
     * class rather than a Minecraft one.
     */
    @Inject(method = "shouldDrawSide", at = @At("HEAD"), cancellable = true, remap = false)
    private void xray$faces(BlockState self, BlockGetter view, BlockPos pos, Direction face,
            CallbackInfoReturnable<Boolean> cir) {
        // Same rule as IndigoMixin.xray$faces, applied on the occlusion-cache path. It never
        // hides a face, only forces one to draw.
        if (XRayState.selected(self) && XRayState.keepCulledFace(view, pos, face)) {
            // Setting the return value cancels the method, so Sodium's own occlusion test is
            // skipped; if either check fails, the original logic decides.
            cir.setReturnValue(true);
        }
    }
}
