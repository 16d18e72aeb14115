package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gameplay.RodOutcomes;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A knockback is an impulse competing with a rod's pull, so the knocked entity leaves its rod trajectory. */
@Mixin(LivingEntity.class)
public abstract class RodKnockbackMixin {
	@Inject(method = "knockback", at = @At("HEAD"))
	private void essenceAscendance$competingImpulse(double strength, double x, double z, CallbackInfo callback) {
		RodOutcomes.competingImpulse((LivingEntity) (Object) this);
	}
}
