/*
 * Lists the baseline equipment properties: armor, toughness, damage and speed for melee, ranged
 * and magic, mining speed and durability.
 */
package com.telvibex.essence_ascendance.equipment;

public enum EquipmentBaselineProperty {
	ARMOR,
	TOUGHNESS,
	MELEE_DAMAGE,
	MELEE_ATTACK_SPEED,
	RANGED_DAMAGE,
	RANGED_ATTACK_SPEED,
	MAGIC_DAMAGE,
	MAGIC_CAST_SPEED,
	MINING_SPEED,
	DURABILITY
}
