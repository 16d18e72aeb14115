package com.telvibex.essence_ascendance.equipment;

import java.util.Objects;

/** Hand requirement and melee execution mode of a weapon. */
public record EquipmentWeaponCapabilities(
		HandRequirement hands,
		MeleeExecution melee) {
	public enum HandRequirement {
		/** No extra hand rule. */
		UNRESTRICTED,
		/** A two-handed weapon used from the main hand. */
		MAIN_HAND_TWO_HANDED
	}

	public enum MeleeExecution {
		/** Vanilla melee handling. */
		NATIVE,
		/** Melee performed as a weapon action. */
		ACTION
	}

	public static final EquipmentWeaponCapabilities DEFAULT =
			new EquipmentWeaponCapabilities(HandRequirement.UNRESTRICTED, MeleeExecution.NATIVE);

	/**
	 * Both fields are required; a null hand requirement or melee mode throws NullPointerException,
	 * so callers can switch on them without null checks.
	 */
	public EquipmentWeaponCapabilities {
		Objects.requireNonNull(hands);
		Objects.requireNonNull(melee);
	}
}
