// Stand-in for Sodium: a section's visibility graph; opaque cells block sight between its faces.
package net.caffeinemc.mods.sodium.client.render.chunk.occlusion;

public class DirectionalVisGraph {
    private final boolean[] opaque = new boolean[16 * 16 * 16];

    public void setOpaque(int x, int y, int z) {
        opaque[(y << 8) | (z << 4) | x] = true;
    }
}
