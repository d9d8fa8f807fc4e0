/*
 * Static wrappers over chunk lookup, model-view matrix handling and vertex emission for level
 * rendering. Callers wrap drawing between begin and end, which push and pop one model-view entry,
 * and emit vertices through line or colored in between.
 */
package dev.evdatra.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

public final class VersionRenderHelper {
    private VersionRenderHelper() {
    }

    public static LevelChunk chunk(ClientLevel level, int chunkX, int chunkZ) {
        // Asks only for fully generated chunks and passes false so no load is forced, so the
        // result may be null.
        return level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
    }

    public static Matrix4f view(RenderLevelStageEvent event) {
        return event.getPoseStack();
    }

    /**
     * Multiplies the view onto a new model-view entry and uploads it; each call needs a matching
     * end, or the stack keeps growing.
     */
    public static void begin(Matrix4f viewMatrix) {
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.mul(viewMatrix);
        RenderSystem.applyModelViewMatrix();
    }

    public static void end() {
        RenderSystem.getModelViewStack().popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    /**
     * Alpha is fixed at fully opaque, and the normal goes through the pose so it follows the
     * pose's rotation.
     */
    public static void line(VertexConsumer vertex, PoseStack.Pose pose, float x, float y, float z, float red, float green, float blue, Vector3f normal) {
        vertex.addVertex(pose, x, y, z)
            .setColor(red, green, blue, 1.0F)
            .setNormal(pose, normal.x, normal.y, normal.z);
    }

    /**
     * Takes a packed int color and sets no normal, unlike line.
     */
    public static void colored(VertexConsumer vertex, Matrix4f pose, float x, float y, float z, int color) {
        vertex.addVertex(pose, x, y, z).setColor(color);
    }

    /**
     * Scales all three axes equally so label proportions stay the same.
     */
    public static void scaleLabel(PoseStack poseStack, float scale) {
        poseStack.scale(scale, scale, scale);
    }
}
