// Stand-in for Minecraft 26.x: the gizmo emitters (debug shapes drawn in the world). Every gizmo
// emitted while a collection is open is recorded in order, so what a frame drew can be read back.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    private static final List<GizmoProperties> RECORDED = new ArrayList<>();
    private static int openCollections;

    private Gizmos() {
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return record(new GizmoProperties(GizmoProperties.Kind.CUBOID, box, List.of(), style, null, null));
    }

    public static GizmoProperties line(Vec3 from, Vec3 to, int argb, float width) {
        return record(new GizmoProperties(GizmoProperties.Kind.LINE, null, List.of(from, to),
                GizmoStyle.stroke(argb, width), null, null));
    }

    public static GizmoProperties rect(Vec3 a, Vec3 b, Vec3 c, Vec3 d, GizmoStyle style) {
        return record(new GizmoProperties(GizmoProperties.Kind.RECT, null, List.of(a, b, c, d), style, null, null));
    }

    public static GizmoProperties billboardText(String text, Vec3 pos, TextGizmo.Style style) {
        return record(new GizmoProperties(GizmoProperties.Kind.TEXT, null, List.of(pos), null, text, style));
    }

    /** A copy of everything emitted since the last {@link #clear()}, in emission order. */
    public static List<GizmoProperties> recorded() {
        synchronized (RECORDED) {
            return List.copyOf(RECORDED);
        }
    }

    public static void clear() {
        synchronized (RECORDED) {
            RECORDED.clear();
        }
    }

    private static GizmoProperties record(GizmoProperties gizmo) {
        synchronized (RECORDED) {
            if (openCollections > 0) RECORDED.add(gizmo);
        }
        return gizmo;
    }

    /** A gizmo collection, open from its creation until it is closed. */
    public static final class TemporaryCollection implements AutoCloseable {
        public TemporaryCollection() {
            synchronized (RECORDED) {
                openCollections++;
            }
        }

        @Override
        public void close() {
            synchronized (RECORDED) {
                openCollections--;
            }
        }
    }
}
