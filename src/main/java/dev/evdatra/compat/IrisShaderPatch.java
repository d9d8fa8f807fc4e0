package dev.evdatra.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a shader pack's vertex/fragment pair so the faint opacity encoded in
 * {@code mc_Entity} multiplies the alpha of every {@code vec4} fragment output
 * (see {@link IrisCompat#opacityPatch}). Pure string work; on any unrecognised
 * shape the patcher returns {@code null} and the caller keeps the original sources.
 */
public final class IrisShaderPatch {

    /** Marks a patched source so the patch cannot be applied twice. */
    static final String MARKER = "// evdatra: faint opacity patch";

    /** The opacity occupies 8 bits starting at bit 22. */
    private static final int OPACITY_SHIFT = 22;
    /** Bit 30 flags faint quads. */
    private static final int FLAG = 1 << 30;

    /**
     * Matches both "void main()" and "void main(void)".
     */
    private static final Pattern MAIN =
            Pattern.compile("\\bvoid\\s+main\\s*\\(\\s*(?:void)?\\s*\\)");
    /**
     * Matches only line-leading, single-name declarations, optionally with a layout qualifier.
     * Outputs declared several to a line are not collected.
     */
    private static final Pattern VEC4_OUT =
            Pattern.compile("(?m)^\\s*(?:layout\\s*\\([^)]*\\)\\s*)?out\\s+vec4\\s+(\\w+)\\s*;");
    private static final Pattern VERSION =
            Pattern.compile("(?m)^\\s*#version[^\\n]*\\n");

    private IrisShaderPatch() {
    }

    /** The flag bit plus the opacity, clamped to 0..255, in bits 22..29. */
    public static int faintBits(float opacity) {
        // Example: opacity 0.5 rounds to 128, so the result is 1<<30 | 128<<22. Values below 0 or
        // above 1 clamp to 0 or 255.
        int value = Math.max(0, Math.min(255, Math.round(opacity * 255.0f)));
        return FLAG | (value << OPACITY_SHIFT);
    }

    /**
     * Patched {@code [vertex, fragment]} sources, or {@code null} when either source
     * is missing, already patched, has no {@code main}, the fragment has no
     * {@code vec4} output, or a needed {@code mc_Entity} declaration cannot be
     * inserted because there is no {@code #version} line.
     */
    public static String[] patch(String vertex, String fragment) {
        // The marker check stops a source that has already been patched from being wrapped a
        // second time.
        if (vertex == null || fragment == null
                || vertex.contains(MARKER) || fragment.contains(MARKER)) return null;
        if (!MAIN.matcher(vertex).find() || !MAIN.matcher(fragment).find()) return null;

        List<String> outputs = new ArrayList<>();
        Matcher out = VEC4_OUT.matcher(fragment);
        while (out.find()) outputs.add(out.group(1));
        if (outputs.isEmpty()) return null;

        // Keep the pack's own id decoding free of the opacity bits, and declare
        // mc_Entity if the pack does not.
        String vs = vertex.replace("mc_Entity >> 1u", "(mc_Entity & 0x3FFFFFu) >> 1u");
        // The declaration goes right after #version, because #version must come first.
        if (!Pattern.compile("\\bin\\s+uint\\s+mc_Entity\\s*;").matcher(vs).find()) {
            Matcher version = VERSION.matcher(vs);
            if (!version.find()) return null;
            vs = vs.substring(0, version.end()) + "in uint mc_Entity;\n" + vs.substring(version.end());
        }

        // The pack's main is renamed and called first. The mask is FLAG>>>22 = 0x100, so bit 8 of
        // the shifted value flags a faint quad and the low byte holds the opacity. Non-faint quads
        // get 1.0.
        vs = MAIN.matcher(vs).replaceFirst("void evdatra_main()")
                + "\n" + MARKER + "\n"
                + "flat out float evdatra_opacity;\n"
                + "void main() {\n"
                + "    evdatra_main();\n"
                + "    uint evdatra_bits = mc_Entity >> " + OPACITY_SHIFT + "u;\n"
                + "    evdatra_opacity = (evdatra_bits & 0x" + Integer.toHexString(FLAG >>> OPACITY_SHIFT) + "u) != 0u"
                + " ? float(evdatra_bits & 0xFFu) / 255.0 : 1.0;\n"
                + "}\n";

        StringBuilder fs = new StringBuilder(MAIN.matcher(fragment).replaceFirst("void evdatra_main()"));
        // The varying is flat so one value covers the whole quad. Its name and type must match the
        // vertex declaration.
        fs.append('\n').append(MARKER).append('\n')
                .append("flat in float evdatra_opacity;\n")
                .append("void main() {\n")
                .append("    evdatra_main();\n");
        // Alpha is scaled after the pack's main has written every output.
        for (String name : outputs) fs.append("    ").append(name).append(".a *= evdatra_opacity;\n");
        fs.append("}\n");

        return new String[]{vs, fs.toString()};
    }
}
