/*
 * Units in which a stat value can be shown.
 */
package com.telvibex.essence_ascendance.stat;

public enum StatUnit {
    PERCENT,
    FLAT,
    HEARTS,
    HEARTS_PER_SECOND,
    BLOCKS,
    SECONDS,
    LEVELS
}
