// Stand-in for Mojang brigadier: collects completions for the input from a start offset on.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    /** The input from the start offset to its end. */
    public String getRemaining() {
        return input.substring(start);
    }

    /** A fresh builder over the same input whose suggestions begin at {@code start}. */
    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, start);
    }

    public SuggestionsBuilder suggest(String text) {
        // Added even when it equals the remaining input, which brigadier's builder skips.
        result.add(new Suggestion(start, text));
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
