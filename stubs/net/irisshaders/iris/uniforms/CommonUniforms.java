// Stand-in for Iris: uniforms every shader pack program receives.
package net.irisshaders.iris.uniforms;

public final class CommonUniforms {
    private CommonUniforms() {
    }

    static float getNightVision() {
        // Both uniforms are fixed at 0 here; Iris reads them from the player's state.
        return 0.0F;
    }

    /** 0 in air, 1 in water, 2 in lava. */
    static int isEyeInWater() {
        return 0;
    }
}
