package dev.evdatra.mixin;

import net.minecraft.class_3193;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the chunk map's lookup of an updating chunk holder by packed chunk position. */
@Mixin(class_3898.class)
public interface ChunkMapAccessor {
	/**
	 * This invokes the target method by its intermediary name. The argument is a packed chunk
	 * position.
	 */
	@Invoker("method_17255")
	class_3193 xray$updatingChunk(long chunkPos);
}
