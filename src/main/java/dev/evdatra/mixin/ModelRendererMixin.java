package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.evdatra.render.ChunkMeshing;
import dev.evdatra.render.XRayState;
import dev.evdatra.render.XRayVertexConsumer;

import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_778;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Intercepts vanilla block tesselation while chunk meshing is active and x-ray is on: cave
 * blocks go through the cave vertex consumer, off-list terrain may be hidden entirely, and
 * everything else is routed through an {@link XRayVertexConsumer}, with face culling disabled
 * for selected blocks.
 */
@Mixin(class_778.class)
public abstract class ModelRendererMixin {
	@WrapMethod(method = "method_3374")
	private void xray$tesselate(class_1920 level, class_1087 model, class_2680 state, class_2338 pos, class_4587 pose,
			class_4588 buffer, boolean cull, class_5819 random, long seed, int overlay, Operation<Void> original) {
		// Any tesselation outside the meshing window, or with x-ray off, runs vanilla unchanged.
		if (!ChunkMeshing.active() || !XRayState.enabled()) {
			original.call(level, model, state, pos, pose, buffer, cull, random, seed, overlay);
			return;
		}
		boolean selected = XRayState.selected(state);
		// The cave test applies only to unselected blocks. Selected blocks always take the x-ray
		// path below.
		if (!selected && XRayState.caveBlock(level, pos)) {
			original.call(level, model, state, pos, pose, XRayVertexConsumer.cave(buffer, null, level, pos), cull, random, seed, overlay);
			return;
		}
		// Returning without calling the original leaves the block out of the mesh entirely.
		if (!selected && XRayState.hideTerrain()) return;
		// Face culling is turned off for selected blocks so all their faces are drawn. Unselected
		// blocks keep the vanilla cull flag.
		original.call(level, model, state, pos, pose, new XRayVertexConsumer(buffer, selected), cull && !selected, random, seed, overlay);
	}
}
