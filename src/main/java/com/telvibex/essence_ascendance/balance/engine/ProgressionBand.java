package com.telvibex.essence_ascendance.balance.engine;

/**
 * Progression bands in ascending order; the ordinal is the stage index 0..4.
 */
public enum ProgressionBand {
    ENTRY,
    EARLY,
    MID,
    LATE,
    APEX;

    public static ProgressionBand at(int index) {
        return values()[index];
    }
}
