/*
 * Resolves an item's display colours. Base and accent colours come from the holder's active
 * personalized definition when one is present, and otherwise from the stack's tier visuals.
 * Emission alpha always comes from the tier. tint maps a material index to one of these colours,
 * and luminousRgb derives a glow colour from the accent.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentDefinition;
import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentService;
import com.telvibex.essence_ascendance.visual.ArmorEmission;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record EquipmentAppearance(
		int baseRgb,
		int accentRgb,
		int emissionAlpha) {
	public static EquipmentAppearance resolve(Player holder, ItemStack stack) {
		// Looks up the holder's active personalized definition for this stack, then delegates.
		return resolve(stack, PersonalizedEquipmentService.active(holder, stack));
	}

	public static EquipmentAppearance resolve(ItemStack stack, Optional<PersonalizedEquipmentDefinition> profile) {
		EquipmentTier tier = EquipmentTierData.tier(stack);
		return new EquipmentAppearance(
				profile.map(PersonalizedEquipmentDefinition::baseRgb).orElseGet(() -> EquipmentTierVisuals.primaryRgb(tier)),
				profile.map(PersonalizedEquipmentDefinition::accentRgb).orElseGet(() -> EquipmentTierVisuals.armorAccentRgb(tier)),
				ArmorEmission.alpha(tier));
	}

	public int tint(int material) {
		// Index 0 is the base and index 1 is the accent; any other index gets white, 0xFFFFFF.
		return material == 0 ? baseRgb : material == 1 ? accentRgb : 0xFFFFFF;
	}

	public int luminousRgb() {
		return ArmorEmission.luminousColor(accentRgb);
	}
}
