package com.telvibex.essence_ascendance.equipment;

/**
 * Resolves a profile's value of a baseline property from the tier baseline.
 */
public final class EquipmentBaselineService {
	private EquipmentBaselineService() {
	}

	/** The tier's baseline scaled by the profile's multiplier for the property. */
	public static double resolvedValue(double base, EquipmentProfileDefinition profile, EquipmentBaselineProperty property) {
		return base * profile.baselineMultiplier(property);
	}
}
