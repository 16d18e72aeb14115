/*
 * Gives effect instances a setter for their private remaining-duration field through
 * MobEffectDurationAccess. It writes the tick count directly, with no clamping and no other side
 * effect.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.equipment.MobEffectDurationAccess;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(MobEffectInstance.class)
public abstract class MobEffectInstanceDurationMixin implements MobEffectDurationAccess {
    @Shadow
    private int duration;

    @Override
    public void essenceAscendance$setDurationTicks(int durationTicks) {
        this.duration = durationTicks;
    }
}
