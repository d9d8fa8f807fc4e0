// Stand-in for Minecraft 26.x Font: measures text by a fixed rule (a per-character advance like
// the game's pixel font: 6 px for most letters, less for narrow ones; lines 9 px high) and wraps it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Advance of most characters, in GUI pixels. */
    static final int CHAR_WIDTH = 6;
    /** Narrow characters and their advances (glyph width plus one pixel of spacing). */
    private static final String ADVANCE_2 = "!',.:;i|";
    private static final String ADVANCE_3 = "`l";
    private static final String ADVANCE_4 = " \"()*I[]t{}";
    private static final String ADVANCE_5 = "<>fk";

    public final int lineHeight = 9;

    /** The advance of one character, in GUI pixels. */
    static int advance(int codepoint) {
        // Every character above '~' except the middle dot measures 6 here; the game takes each
        // glyph's width from its fonts.
        if (codepoint > 0x7E) return codepoint == 0xB7 ? 2 : CHAR_WIDTH;
        if (ADVANCE_2.indexOf(codepoint) >= 0) return 2;
        if (ADVANCE_3.indexOf(codepoint) >= 0) return 3;
        if (ADVANCE_4.indexOf(codepoint) >= 0) return 4;
        if (ADVANCE_5.indexOf(codepoint) >= 0) return 5;
        return codepoint == '@' || codepoint == '~' ? 7 : CHAR_WIDTH;
    }

    public int width(String text) {
        // Section-sign formatting codes are measured as ordinary characters here; the game gives
        // them no width and applies their style.
        return text == null ? 0 : text.codePoints().map(Font::advance).sum();
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        // Style is ignored here, so bold text measures as plain; the game widens each bold
        // character by one pixel.
        text.accept((run, style) -> width[0] += width(run));
        return width[0];
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int used = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            used += advance(cp);
            if (used > maxWidth) return text.substring(0, i);
            i += Character.charCount(cp);
        }
        return text;
    }

    /** Wraps {@code text} into lines of at most {@code maxWidth}, at spaces where possible. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Integer> chars = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((run, style) -> run.codePoints().forEach(cp -> {
            chars.add(cp);
            styles.add(style);
        }), Style.EMPTY);

        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start <= chars.size()) {
            int end = start;
            int lastSpace = -1;
            int used = 0;
            // At least one character per line, then as many as fit.
            while (end < chars.size() && chars.get(end) != '\n'
                    && (end == start || used + advance(chars.get(end)) <= maxWidth)) {
                if (chars.get(end) == ' ') lastSpace = end;
                used += advance(chars.get(end));
                end++;
            }
            int next;
            if (end >= chars.size() || chars.get(end) == '\n') {
                next = end + 1;
            } else if (chars.get(end) == ' ') {
                next = end + 1;
            } else if (lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else {
                next = end;
            }
            lines.add(line(chars, styles, start, end));
            if (end >= chars.size()) break;
            start = next;
        }
        return lines;
    }

    private static FormattedCharSequence line(List<Integer> chars, List<Style> styles, int from, int to) {
        List<FormattedCharSequence> runs = new ArrayList<>();
        int i = from;
        while (i < to) {
            Style style = styles.get(i);
            StringBuilder run = new StringBuilder();
            while (i < to && styles.get(i) == style) run.appendCodePoint(chars.get(i++));
            runs.add(FormattedCharSequence.forward(run.toString(), style));
        }
        return FormattedCharSequence.composite(runs);
    }
}
