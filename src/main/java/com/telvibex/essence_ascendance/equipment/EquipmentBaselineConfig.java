/*
 * Maps each ascendance tier id to its baseline equipment stats. baselineFor looks up a tier and
 * fails fast when the tier has no entry. TierBaseline.value picks the one field that matches a
 * property, so callers can read any property through the enum.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;

import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Baseline equipment stats per ascendance tier; each profile takes its share of them.
 */
public record EquipmentBaselineConfig(Map<Identifier, TierBaseline> tiers) {
	public TierBaseline baselineFor(AscendanceTierDefinition tier) {
		TierBaseline baseline = tiers.get(tier.id());
		// A tier with no configured entry throws IllegalArgumentException instead of returning
		// null or zeros.
		if (baseline == null) {
			throw new IllegalArgumentException("No equipment baseline for tier " + tier.id());
		}
		return baseline;
	}

	public record TierBaseline(
			double armor,
			double toughness,
			double meleeDamage,
			double meleeAttackSpeed,
			double rangedDamage,
			double rangedAttackSpeed,
			double magicDamage,
			double magicCastSpeed,
			double miningSpeed,
			int durability) {
		public double value(EquipmentBaselineProperty property) {
			return switch (property) {
				case ARMOR -> armor;
				case TOUGHNESS -> toughness;
				case MELEE_DAMAGE -> meleeDamage;
				case MELEE_ATTACK_SPEED -> meleeAttackSpeed;
				case RANGED_DAMAGE -> rangedDamage;
				case RANGED_ATTACK_SPEED -> rangedAttackSpeed;
				case MAGIC_DAMAGE -> magicDamage;
				case MAGIC_CAST_SPEED -> magicCastSpeed;
				case MINING_SPEED -> miningSpeed;
				// Durability is an int, widened to double here like the other fields.
				case DURABILITY -> durability;
			};
		}
	}
}
