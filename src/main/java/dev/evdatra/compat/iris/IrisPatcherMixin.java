package dev.evdatra.compat.iris;

import dev.evdatra.XRayClient;
import dev.evdatra.compat.IrisCompat;
import dev.evdatra.compat.IrisShaderPatch;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.irisshaders.iris.gl.blending.AlphaTest;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.pipeline.transform.TransformPatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * After Iris transforms a terrain program, runs its vertex and fragment
 * stages through {@link IrisShaderPatch} so faint blocks are drawn with the
 * configured opacity. Programs with a geometry or tessellation stage, and
 * programs the patch cannot handle, are left as Iris produced them.
 *
 * <p>With the system property {@code evdatra.debug.dumpShaders} set, the
 * patched sources are written to the {@code evdatra_shaders} directory.
 */
@Mixin(value = TransformPatcher.class, remap = false)
public abstract class IrisPatcherMixin {

    /**
     * Read once when the class loads, so setting the property later has no effect until restart.
     */
    private static final boolean evdatra$dump = Boolean.getBoolean("evdatra.debug.dumpShaders");

    @Inject(method = "patchSodium", at = @At("RETURN"), cancellable = true, remap = false)
    private static void evdatra$faintOpacity(String basePath,
                                                String vert,
                                                String geom,
                                                String tessControl,
                                                String tessEval,
                                                String frag,
                                                AlphaTest alpha,
                                                Object2ObjectMap<?, ?> textures,
                                                Set<String> transformed,
                                                boolean shouldWriteToBuffer,
                                                CallbackInfoReturnable<Map<PatchShaderType, String>> cir) {
        // With the opacity patch off, Iris's result is returned unchanged.
        if (!IrisCompat.opacityPatch()) {
            return;
        }
        var patched = cir.getReturnValue();
        // Only the geometry and tessellation-evaluation stages are checked.
        if (patched == null || patched.get(PatchShaderType.GEOMETRY) != null
                || patched.get(PatchShaderType.TESS_EVAL) != null) {
            // No result, or a geometry/tessellation stage — leave the program untouched.
            return;
        }

        // A null result means the patch could not handle these sources; otherwise index 0 is the
        // vertex source and index 1 the fragment source.
        var sources = IrisShaderPatch.patch(patched.get(PatchShaderType.VERTEX),
                patched.get(PatchShaderType.FRAGMENT));
        if (sources == null) {
            XRayClient.LOGGER.info("[XRay] Shader program {} left unpatched (faint opacity)", basePath);
            return;
        }

        // A new map is built from Iris's result, so every other stage it produced is kept and only
        // vertex and fragment are swapped.
        var replaced = new EnumMap<PatchShaderType, String>(PatchShaderType.class);
        replaced.putAll(patched);
        replaced.put(PatchShaderType.VERTEX, sources[0]);
        replaced.put(PatchShaderType.FRAGMENT, sources[1]);
        cir.setReturnValue(replaced);

        // The patched result is already set, so a failed write is only logged and never changes
        // the program.
        if (evdatra$dump) {
            try {
                Path dir = Path.of("evdatra_shaders");
                Files.createDirectories(dir);
                // Every character outside letters, digits, '_', '.' and '-' becomes '_', so "a/b
                // c" gives "a_b_c". Programs with shouldWriteToBuffer set get "_shadow" so they do
                // not overwrite the dump of the same basePath.
                String stem = basePath.replaceAll("[^A-Za-z0-9_.-]", "_")
                        + (shouldWriteToBuffer ? "_shadow" : "");
                Files.writeString(dir.resolve(stem + ".vsh"), sources[0]);
                Files.writeString(dir.resolve(stem + ".fsh"), sources[1]);
            } catch (IOException e) {
                XRayClient.LOGGER.warn("[XRay] Cannot dump shader {}", basePath, e);
            }
        }
    }
}
