/*
 * Gives read and write access to a fishing hook's nibble, lure and hook tick counters, to a second
 * "before" set of the same three counters, and to three double-valued lure, hook and reel carry
 * values, each exposed as a getter paired with a setter.
 */
package com.telvibex.essence_ascendance.gathering;

public interface GatheringFishingHookAccess {
    int essenceAscendance$nibble();
    void essenceAscendance$setNibble(int ticks);
    int essenceAscendance$timeUntilLured();
    void essenceAscendance$setTimeUntilLured(int ticks);
    int essenceAscendance$timeUntilHooked();
    void essenceAscendance$setTimeUntilHooked(int ticks);
    int essenceAscendance$lureBefore();
    void essenceAscendance$setLureBefore(int ticks);
    int essenceAscendance$hookBefore();
    void essenceAscendance$setHookBefore(int ticks);
    int essenceAscendance$nibbleBefore();
    void essenceAscendance$setNibbleBefore(int ticks);
    /**
     * The three carry values are doubles, unlike the whole-tick int counters above.
     */
    double essenceAscendance$lureCarry();
    void essenceAscendance$setLureCarry(double value);
    double essenceAscendance$hookCarry();
    void essenceAscendance$setHookCarry(double value);
    double essenceAscendance$reelCarry();
    void essenceAscendance$setReelCarry(double value);
}
