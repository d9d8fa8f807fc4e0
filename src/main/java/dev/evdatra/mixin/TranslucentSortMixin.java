package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.evdatra.render.XRayState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.minecraft.client.renderer.chunk.ChunkRenderDispatcher$RenderChunk$RebuildTask")
public abstract class TranslucentSortMixin {
    // While X-Ray is active, the batch is reported as empty at this check so the
    // translucent mesh is not sorted during compile.
    @WrapOperation(method = "compile",
        at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/BufferBuilder;isCurrentBatchEmpty()Z"))
    private boolean xray$unsorted(BufferBuilder builder, Operation<Boolean> original) {
        // While X-Ray is enabled, the original isCurrentBatchEmpty call is short-circuited and
        // never made. When X-Ray is off, the result is the vanilla check's.
        return XRayState.enabled() || original.call(builder);
    }
}
