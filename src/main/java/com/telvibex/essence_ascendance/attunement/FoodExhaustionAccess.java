/*
 * Single accessor exposing a food exhaustion level as a float.
 */
package com.telvibex.essence_ascendance.attunement;

public interface FoodExhaustionAccess {
    float essenceAscendance$exhaustionLevel();
}
