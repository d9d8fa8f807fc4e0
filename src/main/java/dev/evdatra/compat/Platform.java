package dev.evdatra.compat;

import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;

/** Loader-specific facts: mod detection, mod versions, distribution and config directory. */
public final class Platform {
    public static final String LOADER = "forge";

    /**
     * False while the loading mod list is unavailable, so very early callers see every mod as
     * absent.
     */
    public static boolean isModLoaded(String id) {
        LoadingModList mods = loadingMods();
        return mods != null && mods.getModFileById(id) != null;
    }

    public static boolean sodiumLoaded() {
        // On Forge, Sodium is provided by Embeddium; detected by mod id.
        return isModLoaded("embeddium");
    }

    /**
     * "0" is returned both when the mod list is unavailable and when the mod is absent, so callers
     * cannot tell those cases apart.
     */
    public static String modVersion(String id) {
        LoadingModList mods = loadingMods();
        if (mods == null) {
            return "0";
        }
        // The first mod with a matching id wins.
        return mods.getMods().stream()
                .filter(mod -> mod.getModId().equals(id))
                .findFirst()
                .map(mod -> mod.getVersion().toString())
                .orElse("0");
    }

    public static boolean isClient() {
        return FMLLoader.getDist() == Dist.CLIENT;
    }

    public static Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    /** May be null before mod loading has started. */
    private static LoadingModList loadingMods() {
        return LoadingModList.get();
    }

    private Platform() {}
}
