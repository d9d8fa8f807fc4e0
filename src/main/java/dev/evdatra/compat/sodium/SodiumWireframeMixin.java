package dev.evdatra.compat.sodium;

import com.mojang.blaze3d.textures.GpuSampler;

import dev.evdatra.render.XRayState;

import net.caffeinemc.mods.sodium.client.render.chunk.ShaderChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.caffeinemc.mods.sodium.client.util.FogParameters;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Switches Sodium's translucent terrain pass to line polygon mode while wireframe is
 * enabled, and restores fill mode when the pass ends.
 */
@Mixin(value = ShaderChunkRenderer.class, remap = false)
public abstract class SodiumWireframeMixin {
    /**
     * Runs at the end of begin, after Sodium's own pass setup. Only the translucent pass is
     * switched to outlines; other passes keep filled polygons.
     */
    @Inject(method = "begin",
            at = @At("TAIL"), remap = false)
    private void xray$lines(TerrainRenderPass pass, FogParameters fog, GpuSampler sampler, CallbackInfo ci) {
        if (pass == DefaultTerrainRenderPasses.TRANSLUCENT && XRayState.wireframe()) {
            GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_LINE);
        }
    }

    /**
     * Polygon mode is global GL state. It must be reset here, at the start of end, or every later
     * draw would also come out as outlines.
     */
    @Inject(method = "end",
            at = @At("HEAD"), remap = false)
    private void xray$fill(TerrainRenderPass pass, CallbackInfo ci) {
        // Always restore FILL after the translucent pass, whatever the wireframe setting is now.
        if (pass == DefaultTerrainRenderPasses.TRANSLUCENT) {
            GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
        }
    }
}
