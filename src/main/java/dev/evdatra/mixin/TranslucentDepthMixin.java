package dev.evdatra.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.evdatra.render.XRayState;

import net.minecraft.class_1921;
import net.minecraft.class_4668;

import org.lwjgl.opengl.GL11C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While x-ray is on, translucent draws do not write depth and, in wireframe mode, rasterize as
 * lines; depth writes and fill mode are restored when the translucent state is cleared.
 */
@Mixin(class_4668.class)
public abstract class TranslucentDepthMixin {
	@Inject(method = "method_23516", at = @At("RETURN"))
	private void xray$noDepthWrite(CallbackInfo ci) {
		// The translucent render type is compared by identity. Running at RETURN overrides the
		// depth mask set by vanilla setup.
		if (XRayState.enabled() && (Object) this == class_1921.method_23583()) {
			RenderSystem.depthMask(false);
			if (XRayState.wireframe()) {
				RenderSystem.polygonMode(GL11C.GL_FRONT_AND_BACK, GL11C.GL_LINE);
			}
		}
	}

	@Inject(method = "method_23518", at = @At("RETURN"))
	private void xray$restore(CallbackInfo ci) {
		// The restore runs even with x-ray off, so turning x-ray off between setup and clear still
		// resets the depth mask and fill mode.
		if ((Object) this == class_1921.method_23583()) {
			RenderSystem.depthMask(true);
			RenderSystem.polygonMode(GL11C.GL_FRONT_AND_BACK, GL11C.GL_FILL);
		}
	}
}
