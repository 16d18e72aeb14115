/*
 * Declares one callback that receives the DamageSource of dodged damage.
 */
package com.telvibex.essence_ascendance.posture;

import net.minecraft.world.damagesource.DamageSource;

public interface NativeDamageCleanup {
    void essenceAscendance$finishDodgedDamage(DamageSource source);
}
