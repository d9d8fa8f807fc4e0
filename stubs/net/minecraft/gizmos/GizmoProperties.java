// Stand-in for Minecraft 26.x: one emitted gizmo; its properties can be changed after emission.
package net.minecraft.gizmos;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * What was emitted: a cuboid ({@link #box}), a line (two points), a rect (four corners) or
 * billboard text (one point and {@link #text}). Lines carry their colour and width as a stroke style.
 */
public final class GizmoProperties {
    public enum Kind { CUBOID, LINE, RECT, TEXT }

    private final Kind kind;
    private final AABB box;
    private final List<Vec3> points;
    private final GizmoStyle style;
    private final String text;
    private final TextGizmo.Style textStyle;
    private boolean alwaysOnTop;

    GizmoProperties(Kind kind, AABB box, List<Vec3> points, GizmoStyle style, String text, TextGizmo.Style textStyle) {
        this.kind = kind;
        this.box = box;
        this.points = points;
        this.style = style;
        this.text = text;
        this.textStyle = textStyle;
    }

    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    public Kind kind() {
        return kind;
    }

    /** The cuboid's box, null for other kinds. */
    public AABB box() {
        return box;
    }

    public List<Vec3> points() {
        return points;
    }

    /** Null for text. */
    public GizmoStyle style() {
        return style;
    }

    public String text() {
        return text;
    }

    public TextGizmo.Style textStyle() {
        return textStyle;
    }

    public boolean alwaysOnTop() {
        return alwaysOnTop;
    }

    @Override
    public String toString() {
        return kind + (box != null ? " " + box : " " + points) + (text != null ? " '" + text + "'" : "")
                + " " + (style != null ? style : textStyle) + (alwaysOnTop ? " on-top" : "");
    }
}
