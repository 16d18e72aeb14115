/*
 * Lets other code overwrite a mob effect's remaining duration in ticks.
 */
package com.telvibex.essence_ascendance.equipment;

public interface MobEffectDurationAccess {
    void essenceAscendance$setDurationTicks(int duration);
}
