/*
 * Forwards three ClientLevel events to HighlightCache so that its index of highlighted blocks
 * follows what the client holds: a chunk finished loading, a chunk about to be unloaded, and a
 * changed block. Each hook casts the mixin instance back to ClientLevel, which works because the
 * mixin is applied to that class. This lets HighlightCache tell which level an event belongs to.
 */
package dev.evdatra.mixin;

import dev.evdatra.render.HighlightCache;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps the ore highlight index in step with the client level's chunks and blocks. */
@Mixin(ClientLevel.class)
public abstract class HighlightLevelMixin {

    /**
     * TAIL, so the chunk is already in the level when HighlightCache looks it up by position.
     */
    @Inject(method = "onChunkLoaded", at = @At("TAIL"))
    private void evdatra$chunkLoaded(ChunkPos pos, CallbackInfo ci) {
        // HighlightCache looks the chunk up itself, so only its position is passed.
        HighlightCache.loaded((ClientLevel) (Object) this, pos);
    }

    /**
     * HEAD, so HighlightCache is called before the rest of unload runs.
     */
    @Inject(method = "unload", at = @At("HEAD"))
    private void evdatra$chunkUnloaded(LevelChunk chunk, CallbackInfo ci) {
        // Unlike the load hook, the chunk object itself is passed here rather than its position.
        HighlightCache.unloaded((ClientLevel) (Object) this, chunk);
    }

    @Inject(method = "sendBlockUpdated", at = @At("TAIL"))
    private void evdatra$blockChanged(BlockPos pos, BlockState oldState, BlockState newState, int flags, CallbackInfo ci) {
        // Runs after the block is set, because HighlightCache.changed reads the new block from
        // the level.
        HighlightCache.changed((ClientLevel) (Object) this, pos);
    }
}
