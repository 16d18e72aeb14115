/*
 * Automation levels ranging from none to infinite, with an unknown case.
 */
package com.telvibex.essence_ascendance.balance.engine;

public enum Automation {
    NONE,
    PLAYER_GATED,
    BOUNDED,
    SCALABLE,
    PASSIVE,
    INFINITE,
    UNKNOWN
}
