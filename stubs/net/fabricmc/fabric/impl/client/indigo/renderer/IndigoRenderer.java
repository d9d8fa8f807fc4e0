// Stand-in for Fabric API: Indigo, the default renderer implementation (known to the mod by class name).
package net.fabricmc.fabric.impl.client.indigo.renderer;

import net.fabricmc.fabric.api.client.renderer.v1.Renderer;

public final class IndigoRenderer implements Renderer {
    public static final IndigoRenderer INSTANCE = new IndigoRenderer();

    private IndigoRenderer() {
    }
}
