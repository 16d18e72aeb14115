/*
 * Builds the seven built-in profiles as static constants and registers them with
 * EquipmentProfileRegistry on the first init call, in the array order there, which becomes the
 * registry's value order. Each profile carries its named stats at strength 1.0 under exactly one
 * activation type, along with its baseline multipliers copied into an EnumMap, its weapon
 * capabilities and an attack-range function. Every profile except GLAIVE reports range 0 at every
 * tier.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.stat.StatDefinition;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import static com.telvibex.essence_ascendance.equipment.EquipmentBaselineProperty.*;

/**
 * The ascendance equipment profiles. Each takes its share of the tier baseline and carries the
 * player stats of its family while held, worn or guarding.
 */
public final class EquipmentProfiles {
	/**
	 * Used only by GLAIVE.
	 */
	private static final EquipmentWeaponCapabilities TWO_HANDED_ACTION = new EquipmentWeaponCapabilities(
			EquipmentWeaponCapabilities.HandRequirement.MAIN_HAND_TWO_HANDED,
			EquipmentWeaponCapabilities.MeleeExecution.ACTION);

	/**
	 * EquipmentBaselineProperty.ARMOR is written out because this class's own ARMOR field shadows
	 * the on-demand static import.
	 */
	public static final EquipmentProfileDefinition ARMOR = profile("armor", EquipmentActivationType.WORN,
			EquipmentWeaponCapabilities.DEFAULT, tier -> 0.0D,
			Map.of(EquipmentBaselineProperty.ARMOR, 1.0D, TOUGHNESS, 1.0D, DURABILITY, 1.0D),
			EssenceStats.MAX_HEALTH);
	/**
	 * Example: SWORD's HELD applicability maps the ids of MELEE_DAMAGE, MELEE_ATTACK_SPEED and
	 * ATTACK_KNOCKBACK each to 1.0. Its WORN and GUARDING lookups yield an empty map, and
	 * baselineMultiplier(ARMOR) reads 0.
	 */
	public static final EquipmentProfileDefinition SWORD = profile("sword", EquipmentActivationType.HELD,
			EquipmentWeaponCapabilities.DEFAULT, tier -> 0.0D,
			Map.of(MELEE_DAMAGE, 1.0D, MELEE_ATTACK_SPEED, 1.0D, DURABILITY, 1.0D),
			EssenceStats.MELEE_DAMAGE, EssenceStats.MELEE_ATTACK_SPEED, EssenceStats.ATTACK_KNOCKBACK);
	public static final EquipmentProfileDefinition GLAIVE = profile("glaive", EquipmentActivationType.HELD,
			TWO_HANDED_ACTION, GlaiveTuning::maximumRange,
			Map.of(MELEE_DAMAGE, GlaiveTuning.DAMAGE_MULTIPLIER, MELEE_ATTACK_SPEED, GlaiveTuning.ATTACK_SPEED_MULTIPLIER,
					DURABILITY, GlaiveTuning.DURABILITY_MULTIPLIER),
			EssenceStats.MELEE_DAMAGE, EssenceStats.MELEE_ATTACK_SPEED, EssenceStats.ATTACK_KNOCKBACK);
	public static final EquipmentProfileDefinition RANGED_WEAPON = profile("ranged_weapon", EquipmentActivationType.HELD,
			EquipmentWeaponCapabilities.DEFAULT, tier -> 0.0D,
			Map.of(RANGED_DAMAGE, 1.0D, RANGED_ATTACK_SPEED, 1.0D, DURABILITY, 1.0D),
			EssenceStats.RANGED_DAMAGE, EssenceStats.RANGED_ATTACK_SPEED, EssenceStats.PROJECTILE_SPEED);
	public static final EquipmentProfileDefinition MAGIC_CASTER = profile("magic_caster", EquipmentActivationType.HELD,
			EquipmentWeaponCapabilities.DEFAULT, tier -> 0.0D,
			Map.of(MAGIC_DAMAGE, 1.0D, MAGIC_CAST_SPEED, 1.0D, DURABILITY, 1.0D),
			EssenceStats.MAGIC_DAMAGE, EssenceStats.MAGIC_CAST_SPEED);
	public static final EquipmentProfileDefinition SHIELD = profile("shield", EquipmentActivationType.GUARDING,
			EquipmentWeaponCapabilities.DEFAULT, tier -> 0.0D,
			Map.of(EquipmentBaselineProperty.ARMOR, 1.0D, DURABILITY, 1.0D),
			EssenceStats.MAX_HEALTH);
	public static final EquipmentProfileDefinition FISHING_ROD = profile("fishing_rod", EquipmentActivationType.HELD,
			EquipmentWeaponCapabilities.DEFAULT, tier -> 0.0D,
			Map.of(DURABILITY, 1.0D),
			EssenceStats.FISHING_SPEED);

	/**
	 * Read and written only inside the synchronized init, so concurrent first lookups register the
	 * profiles once.
	 */
	private static boolean initialized;

	private EquipmentProfiles() {
	}

	/** Registers the profiles once; later calls do nothing. */
	public static synchronized void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		// The constants are already built here, because calling init first completes this class's
		// static initialization.
		for (EquipmentProfileDefinition profile : new EquipmentProfileDefinition[] {
				ARMOR, SWORD, GLAIVE, RANGED_WEAPON, MAGIC_CASTER, SHIELD, FISHING_ROD}) {
			EquipmentProfileRegistry.register(profile);
		}
	}

	private static EquipmentProfileDefinition profile(String path, EquipmentActivationType activation,
			EquipmentWeaponCapabilities capabilities, java.util.function.ToDoubleFunction<EquipmentTier> range,
			Map<EquipmentBaselineProperty, Double> multipliers, StatDefinition... stats) {
		// A LinkedHashMap keeps the stats in argument order, which statApplicability returns as
		// the authored order. A stat passed twice keeps a single entry.
		Map<Identifier, Double> applicable = new LinkedHashMap<>();
		for (StatDefinition stat : stats) {
			applicable.put(stat.id(), 1.0D);
		}
		Map<EquipmentActivationType, Map<Identifier, Double>> byActivation = new EnumMap<>(EquipmentActivationType.class);
		// Only the given activation type gets an entry, and it is unmodifiable; the record falls
		// back to an empty map for the others.
		byActivation.put(activation, java.util.Collections.unmodifiableMap(applicable));
		// Copying a non-EnumMap into a new EnumMap throws IllegalArgumentException when it is
		// empty, so every profile must name at least one baseline multiplier.
		return new EquipmentProfileDefinition(Identifier.fromNamespaceAndPath(EssenceAscendance.MOD_ID, path),
				new EnumMap<>(multipliers), byActivation, capabilities, range);
	}
}
