// Stand-in for Iris: settings the active shader pack asks of world rendering; separateAo is set
// from outside (the start or a test).
package net.irisshaders.iris.shaderpack.materialmap;

public class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

    private volatile boolean separateAo;

    public boolean shouldUseSeparateAo() {
        return separateAo;
    }

    public void setUseSeparateAo(boolean value) {
        this.separateAo = value;
    }
}
