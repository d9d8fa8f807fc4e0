// Stand-in for Minecraft 26.x FormattedText: text made of styled runs.
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface FormattedText {
    /** Passes each run of text with its effective style, given the style it sits in. */
    void visit(BiConsumer<String, Style> out, Style parent);

    default String getString() {
        StringBuilder text = new StringBuilder();
        visit((run, style) -> text.append(run), Style.EMPTY);
        return text.toString();
    }
}
