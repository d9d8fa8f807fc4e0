// Stand-in for Iris: transforms a shader pack's sources for Sodium's terrain; here the given
// stages are handed back unchanged.
package net.irisshaders.iris.pipeline.transform;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.irisshaders.iris.gl.blending.AlphaTest;

public final class TransformPatcher {
    private TransformPatcher() {
    }

    public static Map<PatchShaderType, String> patchSodium(String name, String vertex, String geometry,
            String tessControl, String tessEval, String fragment, AlphaTest alpha,
            Object2ObjectMap<?, ?> textureMap, Set<String> transformed, boolean shouldWriteToBuffer) {
        // The name, alpha, textureMap, transformed and shouldWriteToBuffer arguments are ignored
        // here; Iris uses them when patching.
        Map<PatchShaderType, String> result = new EnumMap<>(PatchShaderType.class);
        if (vertex != null) result.put(PatchShaderType.VERTEX, vertex);
        if (geometry != null) result.put(PatchShaderType.GEOMETRY, geometry);
        if (tessEval != null) result.put(PatchShaderType.TESS_EVAL, tessEval);
        if (fragment != null) result.put(PatchShaderType.FRAGMENT, fragment);
        return result;
    }
}
