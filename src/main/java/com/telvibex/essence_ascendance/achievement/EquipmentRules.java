/*
 * Pure predicates that test an equipment snapshot for four loadouts; each one only reads the
 * snapshot's flags. AchievementService evaluates them on every equipment observation and pairs
 * each result with an achievement id.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.gameplay.EquipmentSnapshot;

/** Pure equipment-only policy; kind and complete-family membership are mandatory inputs. */
public final class EquipmentRules {

	private EquipmentRules() {
	}

	public static boolean fullArmor(EquipmentSnapshot equipment) {
		return equipment.fullFunctionalArmor();
	}

	public static boolean transcendentSetAndWeapon(EquipmentSnapshot equipment) {
		return equipment.fullTranscendentArmor()
				&& equipment.handsCompatible()
				&& equipment.mainHand().functionalWeapon()
				&& equipment.mainHand().transcendent();
	}

	/**
	 * Requires the player's own tier to be TRANSCENDENT as well as the item, whereas
	 * transcendentSetAndWeapon checks only the armor and the weapon.
	 */
	public static boolean transcendentGlaive(EquipmentSnapshot equipment) {
		return equipment.playerTier() == EquipmentTier.TRANSCENDENT
				&& equipment.handsCompatible()
				&& equipment.mainHand().functional()
				&& equipment.mainHand().kind() == EquipmentSnapshot.Kind.GLAIVE
				&& equipment.mainHand().transcendent();
	}

	/**
	 * Has no tier requirement, but both hands must hold functional items of the exact kinds.
	 */
	public static boolean swordAndShield(EquipmentSnapshot equipment) {
		return equipment.handsCompatible()
				&& equipment.mainHand().functional()
				&& equipment.offHand().functional()
				&& equipment.mainHand().kind() == EquipmentSnapshot.Kind.SWORD
				&& equipment.offHand().kind() == EquipmentSnapshot.Kind.SHIELD;
	}

}
