// Stand-in for Minecraft 26.x: a client-side particle, ticked until it is removed.
package net.minecraft.client.particle;

public abstract class Particle {
    private boolean removed;

    /**
     * Empty here; in Minecraft a particle's tick moves and ages it.
     */
    public void tick() {
    }

    public void remove() {
        removed = true;
    }
}
