// Stand-in for Iris: the shader stages of a transformed program.
package net.irisshaders.iris.pipeline.transform;

public enum PatchShaderType {
    VERTEX,
    GEOMETRY,
    TESS_EVAL,
    FRAGMENT
}
