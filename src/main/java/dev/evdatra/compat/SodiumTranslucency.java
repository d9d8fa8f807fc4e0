package dev.evdatra.compat;

/**
 * Per-thread faint opacity for Sodium rendering, plus the shader source pieces
 * that let the vertex alpha act as opacity when {@link #DEFINE} is set.
 */
public final class SodiumTranslucency {

    /**
     * Per thread because each rendering thread sets its own opacity. Defaults to 1, fully opaque.
     */
    private static final ThreadLocal<float[]> OPACITY = ThreadLocal.withInitial(() -> new float[]{1.0f});

    private SodiumTranslucency() {
    }

    /** Sets the opacity used on this thread until {@link #end()}. */
    public static void begin(float opacity) {
        OPACITY.get()[0] = opacity;
    }

    /** Resets this thread's opacity to fully opaque. */
    public static void end() {
        OPACITY.get()[0] = 1.0f;
    }

    /** The opacity currently set on this thread. */
    public static float opacity() {
        return OPACITY.get()[0];
    }

    /** Replacement for {@link #SHADE_LINE}: multiplies alpha instead of color when {@link #DEFINE} is set. */
    public static final String PATCHED_SHADE = """

            #ifdef EVDATRA_VERTEX_ALPHA
                diffuseColor.a *= v_Color.a;
            #else
                diffuseColor.rgb *= v_Color.a;
            #endif
            """;
    public static final String SHADE_LINE = "diffuseColor.rgb *= v_Color.a;";
    public static final String DEFINE = "EVDATRA_VERTEX_ALPHA";


    /**
     * Multiplies the color channels of an ABGR value by its shade in the top byte
     * and puts {@code opacity} into the alpha byte instead.
     */
    public static int convert(int abgr, float opacity) {
        // Example: 0x80FF8040 with opacity 0.5 gives shade 128, r 64→32, g 128→64, b 255→128, a
        // 128, so the result is 0x80804020.
        int shade = abgr >>> 24;
        int r = (abgr & 0xFF) * shade / 255;
        int g = (abgr >>> 8 & 0xFF) * shade / 255;
        int b = (abgr >>> 16 & 0xFF) * shade / 255;
        int a = Math.round(255.0f * opacity);
        return a << 24 | b << 16 | g << 8 | r;
    }
}
