package dev.evdatra.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.evdatra.render.ChunkMeshing;
import dev.evdatra.render.XRayState;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_853;
import net.minecraft.class_9810;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks the meshing window ({@link ChunkMeshing}) around each chunk section rebuild and
 * resolves the render layer each block is placed in.
 */
@Mixin(class_9810.class)
public abstract class TerrainMixin {
	/**
	 * HEAD and RETURN bracket each section rebuild, so ModelRendererMixin alters tesselation only
	 * inside it.
	 */
	@Inject(method = "method_60904", at = @At("HEAD"))
	private void xray$begin(CallbackInfoReturnable<?> cir) {
		ChunkMeshing.begin();
	}

	@Inject(method = "method_60904", at = @At("RETURN"))
	private void xray$end(CallbackInfoReturnable<?> cir) {
		ChunkMeshing.end();
	}

	/** Routes unselected, non-cave blocks to the translucent layer while x-ray is on. */
	@ModifyExpressionValue(method = "method_60904",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4696;method_23679(Lnet/minecraft/class_2680;)Lnet/minecraft/class_1921;"))
	private class_1921 xray$layer(class_1921 original, @Local class_2680 state, @Local(ordinal = 2) class_2338 pos,
			@Local class_853 region) {
		// These conditions must stay in step with ModelRendererMixin's routing so a block's layer
		// matches the consumer it is drawn through. ordinal = 2 picks the third class_2338 local,
		// which ties this injection to the target's local layout.
		return XRayState.enabled() && !XRayState.selected(state) && !XRayState.caveBlock(region, pos)
				? class_1921.method_23583() : original;
	}
}
