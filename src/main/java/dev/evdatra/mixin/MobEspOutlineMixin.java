/*
 * Cancels a vanilla client check at its start and returns true for any entity that MobEspRenderer
 * gives an outline color.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.MobEspRenderer;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Makes vanilla treat every entity with an ESP outline color as outlined. */
@Mixin(class_310.class)
public abstract class MobEspOutlineMixin {
	@Inject(method = "method_27022", at = @At("HEAD"), cancellable = true)
	private void evdatra$espOutline(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
		// -1 means no color; only then does the vanilla check run and decide.
		if (MobEspRenderer.outlineColor(entity) != -1) {
			cir.setReturnValue(true);
		}
	}
}
