// Stand-in for Minecraft 26.x: draws each frame; here only its fog renderer.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.fog.FogRenderer;

public class GameRenderer {
    private final FogRenderer fogRenderer = new FogRenderer();
}
