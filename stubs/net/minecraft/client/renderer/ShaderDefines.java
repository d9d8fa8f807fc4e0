// Stand-in for Minecraft 26.x: the preprocessor defines (name = value) and flags of a shader.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Set;

public record ShaderDefines(Map<String, String> values, Set<String> flags) {
}
