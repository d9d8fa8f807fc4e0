/*
 * Loads each mixin config from the classpath and creates its plugin by reflection. It calls onLoad
 * with the config's package and collects the mixin names the plugin returns for that package. This
 * is done once with no other mods installed and once with Sodium and Iris listed. The checks cover
 * which names the lists hold and what shouldApplyMixin answers, and that every returned name is a
 * real class.
 */
package dev.evdatra.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The plugin picks the Sodium or the vanilla (Indigo) mixins by the mods installed. */
class XRayMixinPluginTest {
    /**
     * The order of this list sets the order of the packages in the collected map.
     */
    private static final List<String> CONFIGS = List.of("evdatra.mixins.json", "evdatra.sodium.mixins.json", "evdatra.iris.mixins.json");

    @Test
    void withoutSodiumTheVanillaSetApplies() throws Exception {
        // Mixin asks the plugin while the loader starts, before the game; here nothing else is installed.
        FabricLoader.start(Files.createTempDirectory("xray-plugin"));
        // Collected after the loader has started, because the plugin decides by the mods the
        // loader reports.
        Map<String, List<String>> mixins = mixins();
        assertTrue(mixins.get("dev.evdatra.mixin").containsAll(List.of("IndigoMixin", "VisGraphMixin", "FluidMixin")));
        // Without those mods, the Sodium and Iris configs contribute no mixins.
        assertEquals(List.of(), mixins.get("dev.evdatra.compat.sodium"));
        assertEquals(List.of(), mixins.get("dev.evdatra.compat.iris"));
        XRayMixinPlugin plugin = new XRayMixinPlugin();
        // The target argument is the same in every call, so the differing answers come from the
        // mixin class names alone.
        assertTrue(plugin.shouldApplyMixin("x", "dev.evdatra.mixin.IndigoMixin"));
        assertFalse(plugin.shouldApplyMixin("x", "dev.evdatra.compat.sodium.SodiumBlockMixin"));
        // The fluid mixin applies in both setups.
        assertTrue(plugin.shouldApplyMixin("x", "dev.evdatra.mixin.FluidMixin"));
    }

    @Test
    void withSodiumTheSodiumSetApplies() throws Exception {
        // Booting with Sodium and Iris in the mod list makes the plugin pick their sets instead of
        // the vanilla renderer's.
        Main.boot("--gameDir", Files.createTempDirectory("xray-plugin").toString(), "--mods", "sodium,iris=1.9.1");
        Map<String, List<String>> mixins = mixins();
        // The exact order is asserted, not just the contents.
        assertEquals(List.of("SodiumBlockMixin", "SodiumCullMixin", "SodiumOcclusionMixin", "SodiumFluidMixin",
                "SodiumFluidFacesMixin", "SodiumPipelineMixin", "SodiumSortMixin"), mixins.get("dev.evdatra.compat.sodium"));
        assertEquals(List.of("IrisPatcherMixin", "IrisVertexMixin", "IrisUniformsMixin"), mixins.get("dev.evdatra.compat.iris"));
        XRayMixinPlugin plugin = new XRayMixinPlugin();
        // With Sodium present, the mixin for the vanilla renderer is turned off.
        assertFalse(plugin.shouldApplyMixin("x", "dev.evdatra.mixin.IndigoMixin"));
        assertTrue(plugin.shouldApplyMixin("x", "dev.evdatra.compat.sodium.SodiumBlockMixin"));
        assertTrue(plugin.shouldApplyMixin("x", "dev.evdatra.mixin.FluidMixin"));
        // Every name the plugin can return is a class in the build (the base list does not depend on mods).
        List<String> missing = new ArrayList<>();
        for (var entry : mixins.entrySet()) {
            for (String name : entry.getValue()) {
                try {
                    // Passing false loads each class without running its static initialiser, so
                    // the check only proves that the class exists.
                    Class.forName(entry.getKey() + "." + name, false, getClass().getClassLoader());
                } catch (ClassNotFoundException e) {
                    // Missing names are collected rather than failing at the first one, so one
                    // failure reports them all.
                    missing.add(name);
                }
            }
        }
        assertEquals(List.of(), missing);
    }

    /** Asks a plugin per mixin config, as Mixin does, for its mixins, by package. */
    private static Map<String, List<String>> mixins() throws Exception {
        // A linked map keeps the packages in the order of CONFIGS.
        Map<String, List<String>> mixins = new LinkedHashMap<>();
        for (String config : CONFIGS) {
            JsonObject json;
            // Each config is read as UTF-8 from the test's class loader.
            try (Reader reader = new InputStreamReader(XRayMixinPluginTest.class.getClassLoader().getResourceAsStream(config), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // Every config must name this plugin class.
            assertEquals(XRayMixinPlugin.class.getName(), json.get("plugin").getAsString());
            // A fresh instance is made for each config, so no state carries over from one config's
            // answer to the next.
            XRayMixinPlugin plugin = (XRayMixinPlugin) Class.forName(json.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
            // onLoad receives the package before getMixins is called, and the returned list is
            // then stored under that package.
            plugin.onLoad(json.get("package").getAsString());
            mixins.put(json.get("package").getAsString(), plugin.getMixins());
        }
        return mixins;
    }
}
