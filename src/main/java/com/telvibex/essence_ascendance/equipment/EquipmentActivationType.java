/*
 * Lists the three activation modes: held, worn and guarding.
 */
package com.telvibex.essence_ascendance.equipment;

public enum EquipmentActivationType {
	HELD,
	WORN,
	GUARDING
}
