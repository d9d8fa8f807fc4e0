package dev.evdatra.compat;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.evdatra.XRayClient;
import dev.evdatra.config.XRayConfigManager;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.CustomValue;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;

/**
 * Iris integration: decides whether X-Ray keeps rendering while a shader pack is
 * active, registers faint pipelines with Iris, and carries the per-quad faint
 * opacity bits used by the optional shader opacity patch.
 *
 * <p>Every call is guarded by {@link #PRESENT}; any API failure sets
 * {@code broken} and disables further Iris calls.</p>
 */
public final class IrisCompat {

    /**
     * Evaluated once when the class loads. Every Iris call below is skipped when this is false, so
     * Iris classes are never touched without Iris.
     */
    private static final boolean PRESENT = Platform.isModLoaded("iris");

    /** Minimum Iris minor API revision required for shader pack support. */
    private static final int MIN_API_REVISION = 4;

    /**
     * Never cleared. Once set, shadersSupported, opacityPatch and the pipeline calls all report
     * Iris as unusable.
     */
    private static boolean broken; // permanent API failure state
    /**
     * Null means the gate has not been evaluated yet.
     */
    private static Boolean shadersSupported; // computed once per process

    private IrisCompat() {
    }

    //// Shader pack gate

    /**
     * Whether X-Ray continues to render while a shader pack is active. The Iris
     * version must lie in the range from the {@code evdatra:iris_supported} mod
     * metadata and the API revision must be at least {@link #MIN_API_REVISION}.
     * Evaluated once per process; any failure counts as unsupported.
     */
    public static boolean shadersSupported() {
        if (shadersSupported == null) shadersSupported = evaluateGate();
        // A later API failure still turns support off, even after the gate has passed.
        return shadersSupported && !broken;
    }

    private static boolean evaluateGate() {
        if (!PRESENT) return false;

        String version = Platform.modVersion("iris");
        // An absent or non-string metadata value becomes an empty range, and an empty range always
        // counts as unsupported.
        String range = FabricLoader.getInstance()
                .getModContainer("evdatra")
                .map(mod -> mod.getMetadata().getCustomValue("evdatra:iris_supported"))
                .map(value -> value.getType() == CustomValue.CvType.STRING ? value.getAsString() : "")
                .orElse("");
        try {
            // Read before the range test so both log lines can show the API revision.
            int api = IrisApi.getInstance().getMinorApiRevision();
            // A malformed range or version makes parse throw, and the catch treats that as
            // unsupported.
            boolean inRange = !range.isBlank() &&
                    VersionPredicate.parse(range).test(Version.parse(version));
            boolean supported = inRange && api >= MIN_API_REVISION;
            if (supported) {
                XRayClient.LOGGER.info("[XRay] Iris {} (API 0.{}): shader packs supported", version, api);
            } else {
                XRayClient.LOGGER.warn("[XRay] Iris {} (API 0.{}) is outside the tested range '{}' (API >= 0.{}); " + "the effect is disabled while a shader pack is active", version, api, range, MIN_API_REVISION);
            }
            return supported;
        } catch (Exception | LinkageError e) {
            XRayClient.LOGGER.warn("[XRay] Cannot check the Iris version; the effect is disabled " + "while a shader pack is active", e);
            return false;
        }
    }

    //// Shader pack pipelines

    /** Registers a faint pipeline with Iris as a translucent block program. */
    public static void assignFaintModel(Object pipeline) {
        if (!PRESENT || broken) return;
        try {
            // A pipeline of the wrong type throws ClassCastException, which marks Iris broken.
            IrisApi.getInstance().assignPipeline((RenderPipeline) pipeline, IrisProgram.BLOCK_TRANSLUCENT);
        } catch (RuntimeException | LinkageError e) {
            broken = true;
            XRayClient.LOGGER.warn("[XRay] Cannot register a pipeline with Iris; faint block entities may be missing under shaders", e);
        }
    }

    /**
     * Whether a shader pack is in use and it enables {@code separateAo}, in which
     * case faint terrain cannot be drawn normally.
     */
    public static boolean faintUnsupported() {
        if (!PRESENT || broken) return false;
        try {
            // separateAo is only read while a pack is in use.
            return IrisApi.getInstance().isShaderPackInUse() && WorldRenderingSettings.INSTANCE.shouldUseSeparateAo();
        } catch (RuntimeException | LinkageError e) {
            broken = true;
            XRayClient.LOGGER.warn("[XRay] Cannot read the shader pack's separateAo setting", e);
            return false;
        }
    }

    /** Whether Iris is currently rendering a shader pack's shadow pass. */
    public static boolean shadowPass() {
        if (!PRESENT || broken) return false;
        try {
            // Only linkage errors mark Iris broken here.
            return IrisApi.getInstance().isRenderingShadowPass();
        } catch (LinkageError e) {
            broken = true;
            return false;
        }
    }

    // Shader opacity patch (off by default)

    /** Whether Iris is present. */
    public static boolean available() {
        return PRESENT;
    }

    /**
     * Whether the opt-in shader opacity patch is active: Iris present and working,
     * and the option enabled in the config.
     */
    public static boolean opacityPatch() {
        return PRESENT && !broken && XRayConfigManager.get().shaderOpacityPatch;
    }

    /** Per-thread faint bits of the quad currently being emitted, 0 for a normal quad. */
    private static final ThreadLocal<int[]> FAINT_BITS = ThreadLocal.withInitial(() -> new int[1]);

    /** Starts a faint quad carrying the given opacity. */
    public static void beginFaintQuad(float opacity) {
        // Without Iris the thread-local is never touched, and faintBits stays 0.
        if (PRESENT) FAINT_BITS.get()[0] = IrisShaderPatch.faintBits(opacity);
    }

    /** Ends the current quad; following quads carry no faint bits. */
    public static void endQuad() {
        if (PRESENT) FAINT_BITS.get()[0] = 0;
    }

    /** The current quad's faint bits, or 0 for an untouched quad. */
    public static int faintBits() {
        return PRESENT ? FAINT_BITS.get()[0] : 0;
    }

    /** Reloads the shader pack, but only when a pack is actually in use. */
    public static void reloadShaders() {
        if (!PRESENT || broken) return;
        try {
            if (IrisApi.getInstance().isShaderPackInUse()) Iris.reload();
        } catch (Exception | LinkageError e) {
            // A failed reload is logged but does not set broken.
            XRayClient.LOGGER.warn("[XRay] Cannot reload the shader pack; reload it manually (Iris: R)", e);
        }
    }
}
