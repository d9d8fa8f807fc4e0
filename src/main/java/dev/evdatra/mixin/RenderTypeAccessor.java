package dev.evdatra.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the private {@code RenderSetup} of a {@code RenderType}. */
@Mixin(RenderType.class)
public interface RenderTypeAccessor {

    /**
     * "state" must be the field name as declared in RenderType.
     */
    @Accessor("state")
    RenderSetup xray$setup();
}
