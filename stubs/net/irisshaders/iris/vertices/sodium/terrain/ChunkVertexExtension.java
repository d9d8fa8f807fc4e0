// Stand-in for Iris: the extra data Iris keeps for a Sodium terrain vertex (a type only here).
package net.irisshaders.iris.vertices.sodium.terrain;

public interface ChunkVertexExtension {
}
