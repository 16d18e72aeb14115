package com.telvibex.essence_ascendance.valuation;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Limits routing to a few dominant categories.
 */
public final class EssenceRoutingPolicy {
    public static final int MAX_CATEGORIES = 2;
    public static final double SECONDARY_RELATIVE_MINIMUM = 0.25d;

    private EssenceRoutingPolicy() {
    }

    /**
     * Selects up to MAX_CATEGORIES positive weights, highest first, dropping any below
     * SECONDARY_RELATIVE_MINIMUM of the highest; stable ids affect only exact ties.
     *
     * @param weights candidate raw weights keyed by category (must not be null)
     * @param stableId deterministic tie-break identifier for a category
     */
    public static <T> Map<T, Double> dominant(Map<T, Double> weights, Function<T, String> stableId) {
        // Non-finite, zero and negative weights are dropped before ranking. Sorting is by weight
        // descending, then by stable id ascending, so equal weights select the same categories on
        // every run.
        var ranked = weights.entrySet().stream()
            .filter(entry -> Double.isFinite(entry.getValue()) && entry.getValue() > 0d)
            .sorted(Comparator.<Map.Entry<T, Double>>comparingDouble(Map.Entry::getValue)
                .reversed()
                .thenComparing(entry -> stableId.apply(entry.getKey())))
            .toList();
        // The LinkedHashMap keeps the highest weight first for callers that iterate. An empty or
        // all-invalid input returns an empty map.
        Map<T, Double> selected = new LinkedHashMap<>();
        if (ranked.isEmpty()) {
            return selected;
        }
        // The threshold is relative to the top weight. For example, with weights 8, 3 and 1 the
        // minimum is 2, so 8 and 3 are kept; with 8 and 1.5 only 8 is kept.
        double minimum = ranked.getFirst().getValue() * SECONDARY_RELATIVE_MINIMUM;
        for (var entry : ranked) {
            // Because the list is sorted, the first entry below the minimum ends the scan, and so
            // does reaching the cap.
            if (selected.size() == MAX_CATEGORIES || entry.getValue() < minimum) {
                break;
            }
            selected.put(entry.getKey(), entry.getValue());
        }
        return selected;
    }
}
