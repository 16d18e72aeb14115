package com.telvibex.essence_ascendance.config;

/**
 * Posture settings of the skill effects; movement holds the limits every tracked move is checked
 * against.
 */
public record PostureBalanceSettings(Movement movement) {
    /**
     * maximumDisplacement is the longest move in blocks a single tick may count; intentTimeoutTicks
     * is how old a held input may be and still authorize a move.
     */
    public record Movement(double maximumDisplacement, int intentTimeoutTicks) {
    }
}
