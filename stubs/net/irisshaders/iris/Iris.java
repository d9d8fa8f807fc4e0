// Stand-in for Iris: the main class; here only the shader-pack reload, which is counted.
package net.irisshaders.iris;

import java.io.IOException;

public final class Iris {
    private static int reloads;

    private Iris() {
    }

    public static void reload() throws IOException {
        // Only counts the call here; Iris reloads the shader pack.
        reloads++;
    }

    /** How often {@link #reload()} ran. */
    public static int reloadCount() {
        return reloads;
    }
}
