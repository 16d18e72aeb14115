/*
 * Exposes an enchanting menu's experience and lapis costs for each slot.
 */
package com.telvibex.essence_ascendance.equipment;

public interface EnchantingMenuCostView {
	int essenceAscendance$experienceCost(int slot);

	int essenceAscendance$lapisCost(int slot);
}
