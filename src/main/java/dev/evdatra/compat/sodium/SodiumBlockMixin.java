/*
 * Works per quad across four hooks: the head of processQuad sets the cave flag and may drop the
 * quad, the bufferQuad material argument is swapped, and the head and return of bufferQuad
 * recolour vertices and bracket the Iris faint marking. The later three hooks read the cave flag
 * the first one wrote for the same quad.
 */
package dev.evdatra.compat.sodium;

import dev.evdatra.compat.IrisCompat;
import dev.evdatra.compat.Mc;
import dev.evdatra.render.XRayState;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.DefaultMaterials;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.Material;
import net.caffeinemc.mods.sodium.client.render.model.AbstractBlockRenderContext;
import net.caffeinemc.mods.sodium.client.render.model.MutableQuadViewImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * X-Ray handling for Sodium's block quads. Quads of selected blocks and cave
 * faces are drawn fully lit and opaque; all other quads are moved to the
 * translucent material and faded (or skipped when terrain is hidden).
 */
@Mixin(BlockRenderer.class)
public abstract class SodiumBlockMixin extends AbstractBlockRenderContext {

    /**
     * Reset at the head of each processQuad call, so a value from an earlier quad never carries
     * over.
     */
    @Unique
    private boolean evdatra$cave;

    @ModifyArg(
            method = "processQuad",
            at = @At(value = "INVOKE",
                    target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/compile/pipeline/BlockRenderer;"
                            + "bufferQuad(Lnet/caffeinemc/mods/sodium/client/render/model/MutableQuadViewImpl;"
                            + "[FLnet/caffeinemc/mods/sodium/client/render/chunk/terrain/material/Material;)V"),
            index = 2
    )
    private Material evdatra$material(Material original) {
        // Selected blocks and cave faces keep Sodium's material; with X-Ray off every quad does
        // too.
        return XRayState.enabled()
                && !XRayState.selected(this.state)
                && !this.evdatra$cave
                ? DefaultMaterials.TRANSLUCENT : original;
    }

    @Inject(method = "processQuad", at = @At("HEAD"), cancellable = true)
    private void evdatra$hide(MutableQuadViewImpl quad, CallbackInfo ci) {
        this.evdatra$cave = false;
        if (!XRayState.selected(this.state)) {
            // Falls back to the nominal face when the quad has no cull face.
            var face = quad.getCullFace() != null ? quad.getCullFace() : quad.getNominalFace();
            this.evdatra$cave = XRayState.caveFace(this.level, this.pos, face);
        }
        if (XRayState.hideTerrain()
                && !XRayState.selected(this.state)
                && !this.evdatra$cave) {
            // Cancelling skips the bufferQuad call, so none of the bufferQuad hooks run for a
            // dropped quad.
            ci.cancel();
        }
    }

    @Inject(
            method = "bufferQuad(Lnet/caffeinemc/mods/sodium/client/render/model/MutableQuadViewImpl;"
                    + "[FLnet/caffeinemc/mods/sodium/client/render/chunk/terrain/material/Material;)V",
            at = @At("HEAD")
    )
    private void evdatra$quad(MutableQuadViewImpl quad, float[] brightness, Material material, CallbackInfo ci) {
        if (!XRayState.enabled()) {
            return;
        }
        // Mark plain terrain quads as faint for the Iris block-id encoding (see IrisCompat).
        if (XRayState.faintEncoded() && !XRayState.selected(this.state) && !this.evdatra$cave) {
            // Opened per quad and closed by endQuad in the return hook once the vertices are
            // written.
            IrisCompat.beginFaintQuad(XRayState.terrainOpacity());
        }
        // Brightness only rises: a vertex at 0.3 becomes 0.8 on a selected block and 0.5 on a cave
        // face, while 0.9 stays 0.9.
        for (int i = 0; i < 4; i++) {
            if (XRayState.selected(this.state)) {
                quad.setLight(i, Mc.FULL_BRIGHT);
                // Forces the top byte of the packed colour to 0xFF, leaving the lower three bytes
                // as they were.
                quad.setColor(i, quad.baseColor(i) | 0xFF000000);
                brightness[i] = Math.max(brightness[i], 0.8F);
            } else if (this.evdatra$cave) {
                quad.setLight(i, Mc.FULL_BRIGHT);
                quad.setColor(i, quad.baseColor(i) | 0xFF000000);
                brightness[i] = Math.max(brightness[i], 0.5F);
            } else {
                quad.setColor(i, XRayState.terrainAlpha(quad.baseColor(i)));
            }
        }
    }

    @Inject(
            method = "bufferQuad(Lnet/caffeinemc/mods/sodium/client/render/model/MutableQuadViewImpl;"
                    + "[FLnet/caffeinemc/mods/sodium/client/render/chunk/terrain/material/Material;)V",
            at = @At("RETURN")
    )
    private void evdatra$quadEnd(MutableQuadViewImpl quad, float[] brightness, Material material, CallbackInfo ci) {
        // Runs at every return of bufferQuad, even when X-Ray is off and no faint quad was begun.
        IrisCompat.endQuad();
    }
}
