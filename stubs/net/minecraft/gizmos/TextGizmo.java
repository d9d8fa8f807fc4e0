// Stand-in for Minecraft 26.x: text drawn in the world as a gizmo; only its style is used.
package net.minecraft.gizmos;

public final class TextGizmo {
    private TextGizmo() {
    }

    public record Style(int color, boolean centered, float scale) {
        public static Style forColorAndCentered(int color) {
            return new Style(color, true, 1.0f);
        }

        public Style withScale(float scale) {
            return new Style(color, centered, scale);
        }
    }
}
