// Stand-in for Sodium: the preprocessor defines of a shader program.
package net.caffeinemc.mods.sodium.client.gl.shader;

import java.util.ArrayList;
import java.util.List;

public final class ShaderConstants {
    private final List<String> defines;

    private ShaderConstants(List<String> defines) {
        this.defines = List.copyOf(defines);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> defines = new ArrayList<>();

        private Builder() {
        }

        public void add(String name) {
            defines.add(name);
        }

        public ShaderConstants build() {
            return new ShaderConstants(defines);
        }
    }
}
