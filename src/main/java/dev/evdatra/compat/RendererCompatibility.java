package dev.evdatra.compat;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.evdatra.XRayClient;
import dev.evdatra.render.XRayRenderController;
import dev.evdatra.render.XRayState;

import java.lang.reflect.Method;

import net.fabricmc.fabric.api.client.renderer.v1.Renderer;

/**
 * Tracks whether X-Ray can render with the current renderer and shader pack
 * (Indigo and Sodium's renderer are supported), whether wireframe is available,
 * and how faint terrain is handled under a shader pack. Each change updates
 * {@link XRayState} and requests a rebuild.
 */
public final class RendererCompatibility {

    private static boolean rendererSupported;
    private static boolean irisUnavailable;
    private static Object iris; // IrisApi instance, or null when Iris is absent
    private static Method shaderPackInUse;
    private static int ticks;
    private static String rendererName = "vanilla";

    public static void initialize() {
        String renderer = Renderer.get().getClass().getName();
        // Simple class name, used by debugPath when Sodium is absent.
        rendererName = renderer.substring(renderer.lastIndexOf('.') + 1);
        // Compared by name, so neither renderer class has to be loadable.
        rendererSupported =
                renderer.equals("net.fabricmc.fabric.impl.client.indigo.renderer.IndigoRenderer")
                        || renderer.equals("net.caffeinemc.mods.sodium.client.render.frapi.SodiumRenderer");
        if (!rendererSupported) {
            XRayClient.LOGGER.warn("[XRay] Unsupported renderer {}; effect disabled", renderer);
        }
        if (Platform.isModLoaded("iris")) {
            try {
                // Reached by reflection, so this class loads without Iris. On failure iris stays
                // null.
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                iris = api.getMethod("getInstance").invoke(null);
                shaderPackInUse = api.getMethod("isShaderPackInUse");
            } catch (ReflectiveOperationException | LinkageError e) {
                irisUnavailable = true;
                XRayClient.LOGGER.warn("[XRay] Cannot query Iris API; effect disabled", e);
            }
        }
        // Only a first attempt; EntityCullingCompat.tick retries it.
        EntityCullingCompat.initialize();
        refresh();
    }

    /** One-line rendering path summary for debug output. */
    public static String debugPath() {
        if (Platform.sodiumLoaded()) {
            return "Sodium " + Platform.modVersion("sodium");
        }
        return rendererName;
    }

    /**
     * {@code true} if an Iris pack is active, {@code false} if Iris is present
     * but no pack is in use, {@code null} if Iris is absent or the query fails.
     */
    public static Boolean shaderPackActive() {
        // Null when Iris is absent or its instance could not be obtained.
        if (iris == null) return null;
        try {
            return (Boolean) shaderPackInUse.invoke(iris);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Re-evaluates the state every 20 ticks. */
    public static void tick() {
        // Runs once a second at the normal 20 ticks per second.
        if (++ticks >= 20) {
            ticks = 0;
            refresh();
        }
    }

    public static void refresh() {
        // irisUnavailable is never cleared, so one failed query disables rendering for the rest of
        // the process.
        boolean supported = rendererSupported && !irisUnavailable;
        // With a supported Iris version, shader packs do not matter. Otherwise rendering is
        // allowed only while no pack is in use.
        if (supported && iris != null && !IrisCompat.shadersSupported()) {
            try {
                supported = !(Boolean) shaderPackInUse.invoke(iris);
            } catch (ReflectiveOperationException e) {
                supported = false;
                irisUnavailable = true;
            }
        }
        // Each flag requests a rebuild only when it changes, so the periodic refresh costs nothing
        // while the state is stable.
        if (supported != XRayState.supported()) {
            XRayState.setSupported(supported);
            XRayRenderController.requestRebuild();
            XRayClient.LOGGER.warn("[XRay] Rendering support {} (unsupported renderer or shader pack)", supported ? "restored" : "disabled");
        }

        // Wireframe is only reported unavailable once a graphics device exists.
        boolean noWireframe = RenderSystem.tryGetDevice() != null && !RenderSystem.isWireframeAvailable();
        if (noWireframe != XRayState.wireframeUnavailable()) {
            XRayState.setWireframeUnavailable(noWireframe);
            XRayRenderController.requestRebuild();
            XRayClient.LOGGER.info("[XRay] Wireframe mode: {}", noWireframe
                    ? "not supported by the graphics device" : "available");
        }

        // Under a separateAo shader pack faint terrain is either encoded for the
        // opt-in opacity patch or hidden.
        boolean separateAo = IrisCompat.faintUnsupported();
        // Encoding needs the opt-in patch. Without it, faint terrain is hidden.
        boolean encode = separateAo && IrisCompat.opacityPatch();
        // encode and hide are never both true.
        boolean hide = separateAo && !encode;
        if (hide != XRayState.faintUnsupported() || encode != XRayState.faintEncoded()) {
            XRayState.setFaintUnsupported(hide);
            XRayState.setFaintEncoded(encode);
            XRayRenderController.requestRebuild();
            XRayClient.LOGGER.info("[XRay] Faint terrain under the shader pack: {}",
                    hide ? "hidden (separateAo)" : encode ? "shader opacity patch (experimental)" : "normal");
        }
    }
}
