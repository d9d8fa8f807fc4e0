package dev.evdatra.mixin;

import dev.evdatra.XRayClient;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the client repair legacy key bindings each time {@link KeyMapping#setAll} runs. */
@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin {
    @Inject(method = "setAll", at = @At("HEAD"))
    private static void evdatra$repairLegacyBindings(CallbackInfo ci) {
        // Runs at HEAD so the repaired bindings are in place before setAll reads them.
        XRayClient.repairLegacyKeyMappings();
    }
}
