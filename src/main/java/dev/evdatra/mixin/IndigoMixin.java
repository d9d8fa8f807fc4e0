/*
 * Adjusts quads from Fabric's Indigo block renderer for x-ray. At the start of transform, selected
 * blocks lose ambient occlusion and become emissive, and cave faces become emissive, with that
 * result kept in xray$cave. At the end of transform, for surviving quads while x-ray is on,
 * selected blocks get a full-bright lightmap and opaque colour, and cave faces get opaque colour.
 * Other terrain is either dropped or moved to the translucent layer with its colour passed through
 * terrainAlpha. shouldCullFace keeps culled faces of selected blocks where XRayState allows.
 */
package dev.evdatra.mixin;

import dev.evdatra.compat.Mc;
import dev.evdatra.render.XRayState;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.fabricmc.fabric.impl.client.indigo.renderer.render.AltModelBlockRendererImpl")
public abstract class IndigoMixin {
    @Shadow private BlockState blockState;
    @Shadow private BlockAndTintGetter level;
    @Shadow private BlockPos pos;

    /**
     * A per-quad flag carried from the HEAD injection to the RETURN one. It is reset at each HEAD
     * so a previous quad's result never carries over.
     */
    @Unique private boolean xray$cave;

    @Inject(method = "transform", at = @At("HEAD"))
    private void xray$light(MutableQuadView quad, CallbackInfoReturnable<Boolean> cir) {
        this.xray$cave = false;
        // Selected blocks are tested first, so a selected block is never also marked as cave. The
        // cave test uses the quad's cull face, or its nominal face when it has none.
        if (XRayState.selected(this.blockState)) {
            quad.ambientOcclusion(TriState.FALSE);
            quad.emissive(true);
        } else if (XRayState.caveFace(this.level, this.pos, quad.cullFace() != null ? quad.cullFace() : quad.nominalFace())) {
            this.xray$cave = true;
            quad.emissive(true);
        }
    }

    @Inject(method = "shouldCullFace", at = @At("HEAD"), cancellable = true)
    private void xray$faces(Direction face, CallbackInfoReturnable<Boolean> cir) {
        // Returning false keeps the face. Both conditions must hold, so unselected blocks keep
        // vanilla culling.
        if (XRayState.selected(this.blockState) && XRayState.keepCulledFace(this.level, this.pos, face)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "transform", at = @At("RETURN"), cancellable = true)
    private void xray$quad(MutableQuadView quad, CallbackInfoReturnable<Boolean> cir) {
        // A false return from transform means the quad is already discarded, so it is left alone.
        if (!XRayState.enabled() || !cir.getReturnValueZ()) {
            return;
        }
        if (XRayState.selected(this.blockState)) {
            for (int i = 0; i < 4; i++) {
                // All four vertices get the full-bright lightmap value.
                quad.lightmap(i, Mc.FULL_BRIGHT);
                // OR-ing 0xFF000000 sets the alpha byte to 255 and keeps RGB; for example,
                // 0x80336699 becomes 0xFF336699.
                quad.color(i, quad.color(i) | 0xFF000000);
            }
        } else if (this.xray$cave) {
            for (int i = 0; i < 4; i++) {
                quad.color(i, quad.color(i) | 0xFF000000);
            }
        } else if (XRayState.hideTerrain()) {
            // Setting the return value to false drops the quad.
            cir.setReturnValue(false);
        } else {
            // The quad moves to the translucent layer so the alpha from terrainAlpha can blend
            // there; ChunkLayerMixin swaps that layer's pipeline.
            quad.chunkLayer(ChunkSectionLayer.TRANSLUCENT);
            for (int i = 0; i < 4; i++) {
                quad.color(i, XRayState.terrainAlpha(quad.color(i)));
            }
        }
    }
}
