package com.telvibex.essence_ascendance.equipment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Stat id to strength that a holder's equipment applies, in the order the stats were found.
 */
public record EquipmentStatState(Map<Identifier, Double> strengths) {
	public static final EquipmentStatState EMPTY = new EquipmentStatState(Map.of());

	public EquipmentStatState {
		strengths = Collections.unmodifiableMap(new LinkedHashMap<>(strengths));
	}

	/** Each stat takes the larger strength of the two states. */
	public EquipmentStatState mergeMax(EquipmentStatState other) {
		Map<Identifier, Double> merged = new LinkedHashMap<>(strengths);
		other.strengths.forEach((id, value) -> merged.merge(id, value, Math::max));
		return new EquipmentStatState(merged);
	}
}
