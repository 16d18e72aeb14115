/*
 * Checks that expectedMaterialRecovery is the count times the rate, raised to at least one and
 * capped at one less than the count. For example, 5×0.3 gives 1.5, 5×0.05 is raised to 1, and
 * 2×0.9 is held at 1.
 */
package com.telvibex.essence_ascendance.gathering;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GatheringSalvageServiceTest {
	@Test
	void recoveryGivesAtLeastOneMaterialButAlwaysLosesOne() {
		assertEquals(1.5, GatheringSalvageService.expectedMaterialRecovery(5, 0.3), 1e-9);
		assertEquals(1.0, GatheringSalvageService.expectedMaterialRecovery(5, 0.05), 1e-9, "floor of one");
		assertEquals(1.0, GatheringSalvageService.expectedMaterialRecovery(2, 0.9), 1e-9, "limit: all but one");
		// A zero rate gives zero, so the floor of one does not apply to it.
		assertEquals(0.0, GatheringSalvageService.expectedMaterialRecovery(5, 0), 1e-9);
	}
}
