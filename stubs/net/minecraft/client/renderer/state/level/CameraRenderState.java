// Stand-in for Minecraft 26.x: the camera's state for one frame (position, rotation, matrices, frustum).
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    /** Turns view-space axes (-Z forward, +Y up, +X right) into world directions. */
    public Quaternionf orientation = new Quaternionf();
    /** World to view rotation: the inverse of {@link #orientation}. */
    public Matrix4f viewRotationMatrix = new Matrix4f();
    public Matrix4f projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0f / 9.0f, 0.05f, 2048.0f);
    public Frustum cullFrustum;
    public CameraEntityRenderState entityRenderState = new CameraEntityRenderState();

    public CameraRenderState() {
        setup(Vec3.ZERO, 0.0f, 0.0f);
    }

    /**
     * Places the camera at {@code pos} looking along yaw {@code yRot} (0 = +Z, 90 = -X) and pitch
     * {@code xRot} (positive = down), in degrees; fills the orientation, view rotation and frustum.
     */
    public void setup(Vec3 pos, float yRot, float xRot) {
        this.pos = pos;
        this.orientation = new Quaternionf().rotationYXZ(
                (float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0.0f);
        this.viewRotationMatrix = new Matrix4f().rotation(new Quaternionf(orientation).conjugate());
        this.cullFrustum = new Frustum(new Matrix4f(projectionMatrix).mul(viewRotationMatrix), pos);
    }
}
