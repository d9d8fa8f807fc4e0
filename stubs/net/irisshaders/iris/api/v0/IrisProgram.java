// Stand-in for Iris (API v0): the shader-pack programs a pipeline can be assigned to.
package net.irisshaders.iris.api.v0;

public enum IrisProgram {
    /**
     * Iris defines many programs; only BLOCK_TRANSLUCENT exists in this stub.
     */
    BLOCK_TRANSLUCENT
}
