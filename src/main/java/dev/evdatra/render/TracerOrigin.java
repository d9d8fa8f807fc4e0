package dev.evdatra.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Where a tracer line starts: just in front of the near plane along the view ray. */
public final class TracerOrigin {
    /** Distance kept in front of the near plane, measured along the view ray. */
    private static final float END_CAP = 0.25f;

    private TracerOrigin() {
    }

    /**
     * The tracer start: the eye offset by the unprojected near-plane centre
     * moved {@link #END_CAP} along the view ray, or the eye itself when no
     * usable view ray can be derived.
     */
    public static Vec3 compute(Vec3 eye, Matrix4f projection, Matrix4f viewRotation) {
        // No translation is included, so unprojected points are offsets from the eye.
        Matrix4f chain = new Matrix4f(projection).mul(viewRotation).invert();
        // At depth −1 this is the near plane and at +1 the far plane, both at the screen centre.
        Vector4f nearPoint = chain.transform(new Vector4f(0.0f, 0.0f, -1.0f, 1.0f));
        Vector4f farPoint = chain.transform(new Vector4f(0.0f, 0.0f, 1.0f, 1.0f));

        // This is the perspective divide. A zero w gives non-finite values, caught below.
        Vector3f nearW = new Vector3f(nearPoint.x / nearPoint.w, nearPoint.y / nearPoint.w, nearPoint.z / nearPoint.w);
        Vector3f farW = new Vector3f(farPoint.x / farPoint.w, farPoint.y / farPoint.w, farPoint.z / farPoint.w);
        Vector3f ray = farW.sub(nearW, new Vector3f());
        // A degenerate or non-finite ray falls back to the eye.
        if (ray.lengthSquared() < 1.0e-12f || !ray.isFinite()) {
            return eye;
        }
        // The point is END_CAP = 0.25 blocks past the near plane. This mutates nearW.
        Vector3f capped = nearW.add(ray.normalize().mul(END_CAP));
        return eye.add(capped.x, capped.y, capped.z);
    }
}
