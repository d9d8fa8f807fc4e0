/*
 * Static helpers that write colored line and rectangle geometry into a VertexConsumer. Both box
 * and line reduce to edge, which writes a two-vertex segment through the pose and gives it a
 * per-segment normal. quad writes a flat four-vertex rectangle using a bare matrix and a packed
 * color.
 */
package dev.evdatra.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class LineBuffers {
    private LineBuffers() {}

    public static void box(VertexConsumer out, PoseStack.Pose pose, AABB box,
                           float r, float g, float b, float a) {
        float x0 = (float) box.f_82288_;
        float y0 = (float) box.f_82289_;
        float z0 = (float) box.f_82290_;
        float x1 = (float) box.f_82291_;
        float y1 = (float) box.f_82292_;
        float z1 = (float) box.f_82293_;
        // Each of the three loop pairs fixes two coordinates at their four combinations and runs
        // the third from low to high, so a box yields 12 edges and 24 vertices.
        for (float y : new float[] {y0, y1}) {
            for (float z : new float[] {z0, z1}) {
                edge(out, pose, x0, y, z, x1, y, z, r, g, b, a);
            }
        }
        for (float x : new float[] {x0, x1}) {
            for (float z : new float[] {z0, z1}) {
                edge(out, pose, x, y0, z, x, y1, z, r, g, b, a);
            }
        }
        for (float x : new float[] {x0, x1}) {
            for (float y : new float[] {y0, y1}) {
                edge(out, pose, x, y, z0, x, y, z1, r, g, b, a);
            }
        }
    }

    public static void line(VertexConsumer out, PoseStack.Pose pose,
                            Vec3 from, Vec3 to, float r, float g, float b, float a) {
        // Narrows both endpoints to float and delegates, so it produces the same kind of segment
        // as one edge of box.
        edge(out, pose,
            (float) from.f_82479_, (float) from.f_82480_, (float) from.f_82481_,
            (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_,
            r, g, b, a);
    }

    // emits one line segment; both vertices carry the segment's direction as normal
    // (straight up for a zero-length segment)
    public static void edge(VertexConsumer out, PoseStack.Pose pose,
                            float ax, float ay, float az, float bx, float by, float bz,
                            float r, float g, float b, float a) {
        // For example, a segment from (0,0,0) to (0,3,4) has length 5 and normalizes to
        // (0,0.6,0.8); the length check stops a zero-length segment from being normalized.
        Vector3f normal = new Vector3f(bx - ax, by - ay, bz - az);
        if (normal.lengthSquared() > 0) {
            normal.normalize();
        } else {
            normal.set(0, 1, 0);
        }
        out.m_252986_(pose.m_252922_(), ax, ay, az).m_85950_(r, g, b, a).m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z).m_5752_();
        out.m_252986_(pose.m_252922_(), bx, by, bz).m_85950_(r, g, b, a).m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z).m_5752_();
    }

    public static void quad(VertexConsumer out, Matrix4f matrix,
                            float x0, float y0, float x1, float y1, int argb) {
        // Vertices go around the rectangle in order (x0,y0), (x1,y0), (x1,y1), (x0,y1), all at z
        // 0, with no normal written.
        out.m_252986_(matrix, x0, y0, 0).m_193479_(argb).m_5752_();
        out.m_252986_(matrix, x1, y0, 0).m_193479_(argb).m_5752_();
        out.m_252986_(matrix, x1, y1, 0).m_193479_(argb).m_5752_();
        out.m_252986_(matrix, x0, y1, 0).m_193479_(argb).m_5752_();
    }

}
