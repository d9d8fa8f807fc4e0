package dev.evdatra.compat.sodium;

import dev.evdatra.compat.SodiumTranslucency;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.Material;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.builder.ChunkMeshBufferBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChunkMeshBufferBuilder.class, remap = false)
public abstract class SodiumVertexMixin {

    /**
     * Converts each vertex colour to the current target opacity <b>before</b> the vertices are
     * pushed into the chunk mesh buffer.
     *
     * <p>Only alters the {@code TRANSLUCENT} pass; all other passes are left untouched.
     */
    @Inject(method = "push", at = @At("HEAD"), remap = false)
    private void xray$alpha(final ChunkVertexEncoder.Vertex[] vertices, final Material material, final CallbackInfo ci) {
        // Other passes return before opacity is read, so their vertex colours reach the buffer
        // unchanged.
        if (material.pass != DefaultTerrainRenderPasses.TRANSLUCENT) {
            return;
        }
        // Read once per push so every vertex of one call gets the same opacity.
        final float opacity = SodiumTranslucency.opacity();
        // This runs at HEAD and changes the caller's Vertex objects in place, so push encodes the
        // converted colours.
        for (final ChunkVertexEncoder.Vertex vertex : vertices) {
            vertex.color = SodiumTranslucency.convert(vertex.color, opacity);
        }
    }
}
