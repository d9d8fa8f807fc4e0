/*
 * Wraps the dispatcher's submit so BlockEntityContext.CURRENT holds the block state of the render
 * state being submitted for exactly the length of that call. The state is read through the
 * BlockEntityStateAccessor view of BlockEntityRenderState.
 */
package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.evdatra.render.BlockEntityContext;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/** Publishes the block state of the block entity being submitted, restoring the previous one afterwards. */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityDispatcherMixin {
    @WrapMethod(method = "submit")
    private void xray$scope(
            BlockEntityRenderState state,
            PoseStack pose,
            SubmitNodeCollector collector,
            CameraRenderState camera,
            Operation<Void> original) {
        // The outer value is saved so that a nested submit restores the enclosing block entity's
        // state rather than clearing it.
        BlockState previous = BlockEntityContext.CURRENT.get();
        BlockEntityContext.CURRENT.set(((BlockEntityStateAccessor) state).xray$state());
        try {
            original.call(state, pose, collector, camera);
        } finally {
            // When nothing was saved, the value is removed rather than set to null. The finally
            // block makes the restore happen even if the wrapped submit throws.
            if (previous == null) {
                BlockEntityContext.CURRENT.remove();
            } else {
                BlockEntityContext.CURRENT.set(previous);
            }
        }
    }
}
