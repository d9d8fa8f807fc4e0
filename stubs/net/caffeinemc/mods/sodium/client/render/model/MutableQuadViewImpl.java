// Stand-in for Sodium: one quad being rendered, with its faces and per-vertex colour and light.
package net.caffeinemc.mods.sodium.client.render.model;

import net.minecraft.core.Direction;

public class MutableQuadViewImpl {
    private final int[] color = new int[4];
    private final int[] light = new int[4];
    private Direction cullFace;
    private Direction nominalFace;

    /**
     * Never set in this stub, so null.
     */
    public Direction getCullFace() {
        return cullFace;
    }

    public Direction getNominalFace() {
        return nominalFace;
    }

    public void setLight(int vertex, int light) {
        this.light[vertex] = light;
    }

    public void setColor(int vertex, int color) {
        this.color[vertex] = color;
    }

    /** The vertex colour (ARGB). */
    public int baseColor(int vertex) {
        return color[vertex];
    }
}
