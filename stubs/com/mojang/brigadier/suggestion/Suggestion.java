// Stand-in for Mojang brigadier: one completion text, replacing the input from its start offset.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    /**
     * Brigadier's Suggestion holds a StringRange, not a start offset.
     */
    private final int start;
    private final String text;

    Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    /** Offset in the whole input where this text would replace what follows. */
    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text + "@" + start;
    }
}
