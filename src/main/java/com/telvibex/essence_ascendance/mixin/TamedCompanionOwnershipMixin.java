/*
 * Wraps the three TamableAnimal methods that change owner or tame state. Each wrapper records the
 * owner UUID and tame flag, runs the original, and then calls CompanionOutcomes.ownershipChanged
 * with those earlier values, so the old state can be compared with the new one. All three follow
 * the same order, so a change made through any of these paths is reported.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.gameplay.CompanionOutcomes;

import java.util.UUID;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(TamableAnimal.class)
public abstract class TamedCompanionOwnershipMixin {
	@WrapMethod(method = "setOwnerReference")
	private void essenceAscendance$companionOwner(
			EntityReference<LivingEntity> owner,
			Operation<Void> original
	) {
		TamableAnimal self = (TamableAnimal) (Object) this;
		UUID previous = CompanionOutcomes.ownerId(self);
		boolean tamed = self.isTame();
		original.call(owner);
		CompanionOutcomes.ownershipChanged(self, previous, tamed);
	}

	@WrapMethod(method = "setOwner(Lnet/minecraft/world/entity/LivingEntity;)V")
	private void essenceAscendance$companionEntityOwner(
			LivingEntity owner,
			Operation<Void> original
	) {
		TamableAnimal self = (TamableAnimal) (Object) this;
		UUID previous = CompanionOutcomes.ownerId(self);
		boolean tamed = self.isTame();
		original.call(owner);
		CompanionOutcomes.ownershipChanged(self, previous, tamed);
	}

	/**
	 * wasTamed holds the state before the call, not the requested value. For example,
	 * setTame(true, ...) on an untamed animal passes false to ownershipChanged.
	 */
	@WrapMethod(method = "setTame")
	private void essenceAscendance$companionTame(
			boolean tamed,
			boolean applyEffect,
			Operation<Void> original
	) {
		TamableAnimal self = (TamableAnimal) (Object) this;
		UUID previous = CompanionOutcomes.ownerId(self);
		boolean wasTamed = self.isTame();
		original.call(tamed, applyEffect);
		CompanionOutcomes.ownershipChanged(self, previous, wasTamed);
	}
}
