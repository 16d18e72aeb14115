package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.equipment.MobEffectDurationAccess;

import net.minecraft.class_1293;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1293.class)
public abstract class MobEffectInstanceDurationMixin implements MobEffectDurationAccess {
    @Shadow
    private int field_5895;

    @Override
    public void essenceAscendance$setDurationTicks(int durationTicks) {
        this.field_5895 = durationTicks;
    }
}
