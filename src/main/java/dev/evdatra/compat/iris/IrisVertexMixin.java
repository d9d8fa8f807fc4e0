package dev.evdatra.compat.iris;

import dev.evdatra.compat.IrisCompat;

import net.irisshaders.iris.vertices.sodium.terrain.ChunkVertexExtension;
import net.irisshaders.iris.vertices.sodium.terrain.XHFPTerrainVertex;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Folds the current faint-block bits from {@link IrisCompat} into the block
 * id Iris packs into each terrain vertex, so the patched shaders can tell
 * which blocks to draw faint.
 */
@Mixin(value = XHFPTerrainVertex.class, remap = false)
public abstract class IrisVertexMixin {

    @Inject(method = "packBlockId(Lnet/irisshaders/iris/vertices/sodium/terrain/ChunkVertexExtension;)I",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void evdatra$faintBits(ChunkVertexExtension vertex, CallbackInfoReturnable<Integer> cir) {
        // The bits are OR-ed over the id Iris computed, so they can only add set bits; with zero
        // the id is returned exactly as packed.
        int bits = IrisCompat.faintBits();
        if (bits != 0) {
            cir.setReturnValue(cir.getReturnValueI() | bits);
        }
    }
}
