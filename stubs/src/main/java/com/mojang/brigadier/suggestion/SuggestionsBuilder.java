// Stand-in for brigadier's SuggestionsBuilder: gathers completions for the text from a start position to the end.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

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

    public String getInput() { return input; }
    public int getStart() { return start; }
    public String getRemaining() { return input.substring(start); }

    /**
     * Adds the text even when it equals the remaining input; brigadier skips such a suggestion.
     */
    public SuggestionsBuilder suggest(String text) {
        result.add(new Suggestion(new StringRange(start, input.length()), text));
        return this;
    }

    public Suggestions build() {
        return Suggestions.merge(List.of(new Suggestions(new StringRange(start, input.length()), result)));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
