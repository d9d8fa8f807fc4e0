// Stand-in for Minecraft 26.x Font: measures text by a fixed rule (every character 6 px wide,
// lines 9 px high) and wraps it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Advance of every character, in GUI pixels. */
    static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((run, style) -> width[0] += width(run));
        return width[0];
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return fit >= count ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /** Wraps {@code text} into lines of at most {@code maxWidth}, at spaces where possible. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Integer> chars = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((run, style) -> run.codePoints().forEach(cp -> {
            chars.add(cp);
            styles.add(style);
        }), Style.EMPTY);

        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start <= chars.size()) {
            int end = start;
            int lastSpace = -1;
            while (end < chars.size() && chars.get(end) != '\n' && end - start < perLine) {
                if (chars.get(end) == ' ') lastSpace = end;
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
