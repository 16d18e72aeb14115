package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.stat.StatUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Gameplay values live on a decimal grid of one step per display unit. Grid arithmetic runs in
 * BigDecimal so that steps such as 0.1 stay exact.
 */
public final class RuntimeValueQuantization {
    private RuntimeValueQuantization() {
    }

    public static double statStep(StatUnit unit) {
        return switch (unit) {
            case PERCENT, HEARTS -> 0.1D;
            case FLAT, HEARTS_PER_SECOND, BLOCKS -> 0.01D;
            // One game tick.
            case SECONDS -> 0.05D;
            case LEVELS -> 1.0D;
        };
    }

    /** The smallest grid value at or above the value. */
    public static double up(double value, double unit) {
        return snap(value, unit, RoundingMode.CEILING);
    }

    /** The largest grid value at or below the value. */
    public static double down(double value, double unit) {
        return snap(value, unit, RoundingMode.FLOOR);
    }

    /**
     * The grid value a stored value is read back as: a value off the grid only by binary rounding
     * noise becomes that grid value; any other value is returned unchanged.
     */
    public static double reconstructedGridValue(double value, double unit) {
        double grid = snap(value, unit, RoundingMode.HALF_EVEN);
        return Math.abs(grid - value) <= Math.max(1.0E-9D * unit, 4.0D * Math.ulp(value)) ? grid : value;
    }

    private static double snap(double value, double unit, RoundingMode mode) {
        BigDecimal step = BigDecimal.valueOf(unit);
        return BigDecimal.valueOf(value).divide(step, 0, mode).multiply(step).doubleValue();
    }
}
