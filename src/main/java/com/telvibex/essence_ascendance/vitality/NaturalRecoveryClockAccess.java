/*
 * Reads and sets an integer natural-recovery timer and sets a surplus value.
 */
package com.telvibex.essence_ascendance.vitality;

public interface NaturalRecoveryClockAccess {
    int essenceAscendance$naturalTimer();
    void essenceAscendance$naturalTimer(int timer);
    void essenceAscendance$naturalSurplus(int surplus);
}
