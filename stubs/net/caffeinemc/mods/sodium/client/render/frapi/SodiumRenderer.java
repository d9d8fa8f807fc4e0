// Stand-in for Sodium: its Fabric renderer API implementation (known to the mod by class name).
package net.caffeinemc.mods.sodium.client.render.frapi;

import net.fabricmc.fabric.api.client.renderer.v1.Renderer;

public final class SodiumRenderer implements Renderer {
    public static final SodiumRenderer INSTANCE = new SodiumRenderer();

    private SodiumRenderer() {
    }
}
