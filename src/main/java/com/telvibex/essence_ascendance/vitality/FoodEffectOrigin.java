/*
 * Lets an object mark itself as food-originated and exposes a nested object carrying its own mark.
 */
package com.telvibex.essence_ascendance.vitality;

public interface FoodEffectOrigin {
    boolean essenceAscendance$foodOrigin();
    void essenceAscendance$foodOrigin(boolean origin);
    FoodEffectOrigin essenceAscendance$hiddenOrigin();
}
