// Stand-in for Minecraft 26.x: how a gizmo is drawn (stroke colour and width, fill colour; ARGB).
package net.minecraft.gizmos;

public record GizmoStyle(int strokeColor, float strokeWidth, int fillColor) {
    public static GizmoStyle stroke(int argb, float width) {
        return new GizmoStyle(argb, width, 0);
    }

    public static GizmoStyle fill(int argb) {
        return new GizmoStyle(0, 0.0f, argb);
    }
}
