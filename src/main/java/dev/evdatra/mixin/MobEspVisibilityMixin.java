package dev.evdatra.mixin;

import dev.evdatra.compat.EntityCullingCompat;
import dev.evdatra.render.MobEspRenderer;
import dev.evdatra.render.XRayState;

import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decides entity render visibility: ESP'd mobs are kept visible for entity-culling mods and
 * pass the frustum test with a slightly inflated bounding box; other mobs may be hidden by
 * entity x-ray via {@link XRayState#hideMob}.
 */
@Mixin(class_898.class)
public abstract class MobEspVisibilityMixin {
	@Inject(method = "method_3950", at = @At("HEAD"), cancellable = true)
	private void evdatra$includeEspEntity(class_1297 entity, class_4604 frustum, double x, double y, double z,
			CallbackInfoReturnable<Boolean> cir) {
		var settings = MobEspRenderer.settings(entity);
		boolean esp = settings != null;
		// This flag is overwritten for every entity tested, so it reflects only the most recent
		// one.
		MobEspRenderer.legacyEspCandidate = esp;
		// Called for non-ESP entities too, passing false.
		EntityCullingCompat.keepVisible(entity, esp);
		if (!esp) {
			if (XRayState.hideMob(entity)) {
				cir.setReturnValue(false);
			}
			return;
		}
		// The box is grown 0.5 on each side so ESP'd mobs near the screen edge still pass. On a
		// miss, the vanilla frustum test still runs instead of forcing false.
		if (frustum.method_23093(entity.method_5829().method_1014(0.5))) {
			cir.setReturnValue(true);
		}
	}
}
