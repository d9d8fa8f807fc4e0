/*
 * Exposes GameRenderer's fogRenderer field through xray$fogRenderer() for code that needs the fog
 * renderer.
 */
package dev.evdatra.mixin;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
    @Accessor("fogRenderer")
    FogRenderer xray$fogRenderer();
}
