/*
 * Computes a stack's maximum attack range from its equipment profile and tier, which may be
 * changed by the holder's personalized perk. The result is 0 for items without a profile item, for
 * an unregistered profile, and for tiers with no positive range. Every other result is clamped
 * between WeaponActionGeometry.REST_TIP and 30.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentDefinition;
import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentService;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class EquipmentAttackRange {
	public static final String PERSONALIZED_PERK = "maximum_attack_range";
	public static final double MAXIMUM_SUPPORTED = 30.0D;

	private EquipmentAttackRange() {
	}

	public static double maximum(Player holder, ItemStack stack) {
		return maximum(stack, PersonalizedEquipmentService.active(holder, stack));
	}

	public static double maximum(ItemStack stack, Optional<PersonalizedEquipmentDefinition> eligible) {
		if (!(stack.getItem() instanceof EquipmentProfileItem item)) {
			return 0D;
		}
		EquipmentProfileDefinition profile = EquipmentProfileRegistry.get(item.equipmentProfileId()).orElse(null);
		if (profile == null) {
			return 0D;
		}
		// A fractured stack is treated as LATENT whatever tier it has stored.
		EquipmentTier tier = FracturedEquipmentData.isFractured(stack)
				? EquipmentTier.LATENT
				: EquipmentTierData.tier(stack);
		double ordinary = profile.maximumAttackRange(tier);
		// Returning 0 here, before the clamp, keeps items without range at 0; the clamp would
		// otherwise lift them to REST_TIP.
		if (ordinary <= 0D) {
			return 0D;
		}
		// The ordinary range is passed into the perk lookup under PERSONALIZED_PERK; without an
		// eligible profile, the ordinary range is used as it is.
		double value = eligible.map(p -> p.perk(PERSONALIZED_PERK, ordinary)).orElse(ordinary);
		// For example, a perk value of 45 becomes 30.
		return Math.clamp(value, WeaponActionGeometry.REST_TIP, MAXIMUM_SUPPORTED);
	}
}
