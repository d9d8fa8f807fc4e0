// Stand-in for Sodium: the buffers a chunk section is built into.
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

public class ChunkBuildBuffers {
}
