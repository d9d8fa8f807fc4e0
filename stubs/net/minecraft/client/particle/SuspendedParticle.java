// Stand-in for Minecraft 26.x: the small specks floating in water, with the provider that makes
// the underwater ones.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SuspendedParticle extends Particle {
    /** Makes the specks the water's animation spawns around the player. */
    public static class UnderwaterProvider {
        public Particle createParticle(ClientLevel level, double x, double y, double z) {
            // Position ignored here; the real provider places the speck there and picks its
            // sprite.
            return new SuspendedParticle();
        }
    }
}
