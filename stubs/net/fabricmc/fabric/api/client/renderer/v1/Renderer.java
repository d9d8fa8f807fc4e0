// Stand-in for Fabric API (renderer API v1): access to the active block renderer implementation.
package net.fabricmc.fabric.api.client.renderer.v1;

import net.caffeinemc.mods.sodium.client.render.frapi.SodiumRenderer;
import net.fabricmc.fabric.impl.client.indigo.renderer.IndigoRenderer;
import net.fabricmc.loader.api.FabricLoader;

public interface Renderer {
    /**
     * The registered renderer; without one, Sodium's when Sodium is loaded, otherwise Fabric's
     * default Indigo.
     */
    static Renderer get() {
        Renderer renderer = RendererHolder.registered;
        if (renderer != null) {
            return renderer;
        }
        return FabricLoader.getInstance().isModLoaded("sodium") ? SodiumRenderer.INSTANCE : IndigoRenderer.INSTANCE;
    }

    /** Installs another renderer (null restores the default choice). */
    static void register(Renderer renderer) {
        // Fabric API rejects a null renderer and a second registration. Here either call just
        // replaces the choice.
        RendererHolder.registered = renderer;
    }
}

final class RendererHolder {
    static volatile Renderer registered;

    private RendererHolder() {
    }
}
