// Stand-in for Minecraft 26.x FormattedCharSequence: one laid-out line of styled text (what
// Font.split returns and tooltips draw).
package net.minecraft.util;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Passes each run of text with its style. */
    void accept(BiConsumer<String, Style> out);

    static FormattedCharSequence forward(String text, Style style) {
        // The real sequence feeds its sink one code point at a time.
        return out -> out.accept(text, style);
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = List.copyOf(parts);
        return out -> copy.forEach(part -> part.accept(out));
    }
}
