package dev.evdatra.compat.sodium;

import dev.evdatra.compat.SodiumTranslucency;
import net.caffeinemc.mods.sodium.client.gl.shader.ShaderConstants;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderOptions;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ChunkShaderOptions.class, remap = false)
public abstract class SodiumShaderOptionsMixin {

    /**
     * Replaces the shader constants builder used by {@code constants()} so that programs built
     * for the {@link DefaultTerrainRenderPasses#TRANSLUCENT} pass get the
     * {@code EVDATRA_VERTEX_ALPHA} define. Programs for every other pass are built unchanged.
     */
    @Redirect(
        method = "constants",
        remap = false,
        at = @At(
            value = "INVOKE",
            remap = false,
            target = "Lnet/caffeinemc/mods/sodium/client/gl/shader/ShaderConstants;builder"
                + "()Lnet/caffeinemc/mods/sodium/client/gl/shader/ShaderConstants$Builder;"
        )
    )
    private ShaderConstants.Builder xray$define() {
        final ShaderConstants.Builder builder = ShaderConstants.builder();
        // The double cast compiles because the mixin class is not a ChunkShaderOptions subtype; at
        // runtime this is the target instance.
        if (((ChunkShaderOptions) (Object) this).pass() == DefaultTerrainRenderPasses.TRANSLUCENT) {
            // Name-only define, without a value.
            builder.add(SodiumTranslucency.DEFINE);
        }
        // constants() keeps using this builder, so the defines it adds itself still follow ours.
        return builder;
    }
}
