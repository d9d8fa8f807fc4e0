package dev.evdatra.compat;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/** Loader-specific facts: mod detection, mod versions, distribution and config directory. */
public final class Platform {
    public static final String LOADER = "fabric";

    public static boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    public static boolean sodiumLoaded() {
        // Detected by mod id.
        return isModLoaded("sodium");
    }

    /** "0" is returned when the mod is absent. */
    public static String modVersion(String id) {
        return FabricLoader.getInstance().getModContainer(id)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("0");
    }

    public static boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    public static Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    private Platform() {}
}
