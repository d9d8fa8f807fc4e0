package dev.evdatra.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.evdatra.gui.XRayConfigScreen;

/** Mod Menu integration: exposes the settings screen on the mods list. */
public final class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference serves as the factory, so the screen's constructor takes the
        // parent screen that Mod Menu passes.
        return XRayConfigScreen::new;
    }
}
