/*
 * Flips X-Ray with the toggle key, one tick per press. enabled() must read on, then off while
 * setSupported(false) holds, and off again after the second press.
 */
package dev.evdatra.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The underwater overlay, fog and particle hooks (UnderwaterOverlayMixin, UnderwaterFogMixin,
 * ParticleMixin) each act while XRayState.enabled() answers true, and only then.
 */
class UnderwaterHooksTest {
    @TempDir
    Path gameDir;

    @Test
    void underwaterHooksFollowTheXRaySwitch() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        assertFalse(XRayState.enabled());
        game.input("key key.evdatra.toggle");
        // The press takes effect on the following tick, so enabled() is checked only after it.
        game.input("tick");
        assertTrue(XRayState.enabled());
        // An unsupported renderer reads as off, so the water effects come back.
        XRayState.setSupported(false);
        assertFalse(XRayState.enabled());
        // Support is restored before the second press, so the last check sees the toggle's own off
        // state.
        XRayState.setSupported(true);
        game.input("key key.evdatra.toggle");
        game.input("tick");
        assertFalse(XRayState.enabled());
    }
}
