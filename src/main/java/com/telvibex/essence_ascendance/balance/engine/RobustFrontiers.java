package com.telvibex.essence_ascendance.balance.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Outlier-resistant ceilings of equipment capability values.
 */
final class RobustFrontiers {
    private RobustFrontiers() {
    }

    /**
     * For each slot and axis, the upper Tukey fence (third quartile plus 1.5 interquartile ranges)
     * of the usable rows' finite, non-negative values, capped at the largest of them. Only the
     * outlier policies read the ceilings, so the same ceilings serve every policy.
     */
    static Map<String, Map<CapabilityAxis, Double>> equipmentCeilings(List<EquipmentReference> rows, String policy) {
        Map<String, Map<CapabilityAxis, List<Double>>> samples = new TreeMap<>();
        for (EquipmentReference row : rows) {
            if (!row.usableReference()) {
                continue;
            }
            row.axes().forEach((axis, value) -> {
                if (Double.isFinite(value) && value >= 0.0) {
                    samples.computeIfAbsent(row.slot(), ignored -> new TreeMap<>())
                            .computeIfAbsent(axis, ignored -> new ArrayList<>()).add(value);
                }
            });
        }
        Map<String, Map<CapabilityAxis, Double>> result = new TreeMap<>();
        samples.forEach((slot, axes) -> axes.forEach((axis, values) -> {
            List<Double> sorted = values.stream().sorted().toList();
            double first = quantile(sorted, 0.25), third = quantile(sorted, 0.75);
            result.computeIfAbsent(slot, ignored -> new TreeMap<>())
                    .put(axis, Math.min(sorted.getLast(), third + 1.5 * (third - first)));
        }));
        return result;
    }

    /** Linear interpolation between the closest ranks. */
    private static double quantile(List<Double> sorted, double fraction) {
        double position = fraction * (sorted.size() - 1);
        int below = (int) Math.floor(position);
        int above = Math.min(below + 1, sorted.size() - 1);
        return sorted.get(below) + (position - below) * (sorted.get(above) - sorted.get(below));
    }
}
