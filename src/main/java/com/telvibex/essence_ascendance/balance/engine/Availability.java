/*
 * Availability categories: finite, renewable manually or automatically, effectively infinite,
 * unknown, administrative.
 */
package com.telvibex.essence_ascendance.balance.engine;

public enum Availability {
    FINITE,
    RENEWABLE_MANUAL,
    RENEWABLE_AUTOMATED,
    EFFECTIVELY_INFINITE,
    UNKNOWN,
    ADMINISTRATIVE
}
