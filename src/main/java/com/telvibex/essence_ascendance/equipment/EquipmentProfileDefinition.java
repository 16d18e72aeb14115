package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.stat.StatDefinition;

import java.util.Map;
import java.util.function.ToDoubleFunction;

import net.minecraft.resources.Identifier;

/**
 * One equipment profile: how strongly each baseline stat of the tier applies to it, which player
 * stats it carries in each activation mode, its weapon capabilities and its attack range per tier.
 */
public record EquipmentProfileDefinition(
		Identifier id,
		Map<EquipmentBaselineProperty, Double> baselineMultipliers,
		Map<EquipmentActivationType, Map<Identifier, Double>> applicability,
		EquipmentWeaponCapabilities weaponCapabilities,
		ToDoubleFunction<EquipmentTier> attackRange) {
	/** Share of the tier baseline this profile takes for the property; 0 when it takes none. */
	public double baselineMultiplier(EquipmentBaselineProperty property) {
		return baselineMultipliers.getOrDefault(property, 0.0D);
	}

	/** Stat id to strength for the activation mode, in authored order. */
	public Map<Identifier, Double> statApplicability(EquipmentActivationType activation) {
		return applicability.getOrDefault(activation, Map.of());
	}

	public double statStrength(EquipmentActivationType activation, StatDefinition stat) {
		return statApplicability(activation).getOrDefault(stat.id(), 0.0D);
	}

	/** Extended reach of the profile at the tier; 0 for profiles without one. */
	public double maximumAttackRange(EquipmentTier tier) {
		return attackRange.applyAsDouble(tier);
	}
}
