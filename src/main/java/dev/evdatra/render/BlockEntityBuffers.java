package dev.evdatra.render;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.evdatra.compat.Mc;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_757;

/**
 * Buffer wrapping that draws block-entity models faintly: render types in the matching vertex
 * format are swapped for blended, non-depth-writing copies that use the faint shader.
 */
public final class BlockEntityBuffers {
	/** source type -> faint wrapper type, keyed by identity. */
	private static final Map<class_1921, class_1921> TYPES = new IdentityHashMap<>();

	private static class_5944 faintShader;

	private BlockEntityBuffers() {}

	/** Registers the faint shader with Fabric's core shader registration. */
	public static void registerShader() {
		CoreShaderRegistrationCallback.EVENT.register(context -> context.register(
				shaderId(), class_290.field_1580, shader -> faintShader = shader));
	}

	private static class_2960 shaderId() {
		return Mc.id("evdatra", "faint_model");
	}

	/** Our registered shader, or a vanilla fallback until it has been loaded. */
	private static class_5944 shader() {
		// Until the callback has stored the registered shader, draws use the vanilla shader so
		// there is always one to bind.
		return faintShader != null ? faintShader : class_757.method_34508();
	}

	/**
	 * Wraps a buffer source so render types in the block-entity model vertex format draw through
	 * their faint variant. Pass-through for every other render type.
	 */
	public static class_4597 faint(class_4597 original) {
		return type -> {
			// Only this vertex format is wrapped, matching the format the faint shader is
			// registered with.
			if (type.method_23031() != class_290.field_1580) {
				return original.getBuffer(type);
			}
			class_1921 faint;
			// The lock guards the shared map across callers, so each source type gets exactly one
			// wrapper that is then reused.
			synchronized (TYPES) {
				// Keys compare by identity, so each distinct render type instance gets its own
				// faint copy.
				faint = TYPES.computeIfAbsent(type, source -> new class_1921(
						"evdatra_faint_model", source.method_23031(), source.method_23033(),
						source.method_22722(), source.method_23037(), true,
						() -> {
							// The source setup runs first so the blend, depth and shader changes
							// below take effect over it.
							source.method_23516();
							// Blend on top of the source setup, without depth writes, using the faint shader.
							RenderSystem.enableBlend();
							RenderSystem.defaultBlendFunc();
							RenderSystem.depthMask(false);
							// Passing a supplier means the shader is resolved at draw time, so the
							// registered one is used once it has loaded.
							RenderSystem.setShader(BlockEntityBuffers::shader);
						},
						() -> {
							// The source state is cleared first, then depth writes and blending
							// are put back.
							source.method_23518();
							RenderSystem.depthMask(true);
							RenderSystem.disableBlend();
						}
				) {});
			}
			return XRayVertexConsumer.faintModel(original.getBuffer(faint));
		};
	}
}
