// Stand-in for Minecraft 26.x: the camera's view frustum, used to cull boxes that cannot be seen.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Frustum {
    private final FrustumIntersection intersection;
    private final double camX;
    private final double camY;
    private final double camZ;

    /**
     * @param viewProjection projection times view rotation, without the camera translation
     * @param cameraPos      the camera position; boxes are tested relative to it
     */
    public Frustum(Matrix4f viewProjection, Vec3 cameraPos) {
        this.intersection = new FrustumIntersection(viewProjection);
        this.camX = cameraPos.x;
        this.camY = cameraPos.y;
        this.camZ = cameraPos.z;
    }

    public boolean isVisible(AABB box) {
        return intersection.testAab(
                (float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
                (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
