/*
 * Brackets each server-side hurt of a living entity between enterCombat and exitCombat. exitCombat
 * sits in finally, so a damage call that throws still leaves the pair balanced.
 */
package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.equipment.TwoHandedEquipmentService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/**
 * All three classes are targeted because Player and ServerPlayer also declare hurtServer; an
 * override that calls super enters again inside the outer pair, so the calls nest.
 */
@Mixin({ LivingEntity.class, Player.class, ServerPlayer.class })
abstract class EquipmentPolicyDamageMixin {
	@WrapMethod(method = "hurtServer")
	private boolean essenceAscendance$deferClassification(ServerLevel level, DamageSource source,
			float amount, Operation<Boolean> original) {
		TwoHandedEquipmentService.enterCombat();
		try {
			return original.call(level, source, amount);
		} finally {
			TwoHandedEquipmentService.exitCombat();
		}
	}
}
