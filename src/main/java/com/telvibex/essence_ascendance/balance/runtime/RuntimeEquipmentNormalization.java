package com.telvibex.essence_ascendance.balance.runtime;

/**
 * Carries authored equipment values onto the span a generated curve needs.
 */
final class RuntimeEquipmentNormalization {
    private RuntimeEquipmentNormalization() {
    }

    /**
     * Places the value at its position between the authored start and end, then maps that position
     * onto the target span; an empty authored span falls back to the tier's position fraction.
     */
    static double interpolate(double value, double start, double end, double targetStart, double targetEnd,
            double fallbackFraction) {
        double fraction = end == start ? fallbackFraction : Math.clamp((value - start) / (end - start), 0D, 1D);
        return targetStart + (targetEnd - targetStart) * fraction;
    }
}
