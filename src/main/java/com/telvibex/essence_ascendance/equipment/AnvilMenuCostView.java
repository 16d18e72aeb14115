/*
 * Exposes an anvil menu's display cost; by default the original cost equals it.
 */
package com.telvibex.essence_ascendance.equipment;

public interface AnvilMenuCostView {
	int essenceAscendance$displayCost();

	default int essenceAscendance$originalCost() {
		return essenceAscendance$displayCost();
	}
}
