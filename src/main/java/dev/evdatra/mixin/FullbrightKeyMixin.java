/*
 * Gives XRayClient.handlePriorityKey the first look at every key event. When it reports the key as
 * handled, the vanilla keyPress is cancelled so no other binding sees the event.
 */
package dev.evdatra.mixin;

import dev.evdatra.XRayClient;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class FullbrightKeyMixin {
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void evdatra$handleFullbright(long window, int action, KeyEvent input, CallbackInfo ci) {
        if (XRayClient.handlePriorityKey(Minecraft.getInstance(), action, input)) {
            ci.cancel();
        }
    }
}
