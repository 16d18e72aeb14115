// Stand-in for brigadier's Suggestions: the sorted completions offered for a command line.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(new StringRange(0, 0), List.of());
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Joins several results: one entry per text (first kept), sorted case-insensitively, spanning all ranges. */
    public static Suggestions merge(Collection<Suggestions> inputs) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestions input : inputs) input.suggestions.forEach(s -> byText.putIfAbsent(s.getText(), s));
        if (byText.isEmpty()) return EMPTY;
        List<Suggestion> list = new ArrayList<>(byText.values());
        list.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        // The entries keep their own ranges here, whereas brigadier widens each suggestion to the
        // merged range using the command line, which this merge does not take.
        int start = list.stream().mapToInt(s -> s.getRange().getStart()).min().orElseThrow();
        int end = list.stream().mapToInt(s -> s.getRange().getEnd()).max().orElseThrow();
        return new Suggestions(new StringRange(start, end), List.copyOf(list));
    }
}
