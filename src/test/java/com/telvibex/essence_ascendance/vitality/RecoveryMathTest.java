/*
 * Checks RecoveryMath.speed and healing against worked values, including overhealth, invalid
 * maxima and streak caps.
 */
package com.telvibex.essence_ascendance.vitality;

import static com.telvibex.essence_ascendance.vitality.RecoveryMath.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RecoveryMathTest {
	@Test
	void speedGrowsWithMissingFractionAndExponentFloorsAtOne() {
		// The expected values match 1 + 0.5^2 × 2 = 1.5 for half the health missing, and 1 + 0.5^1
		// × 2 = 2.0 once the 0.5 exponent is raised to one.
		assertEquals(1.5, speed(10, 20, 2, 2));
		assertEquals(2.0, speed(10, 20, 2, 0.5));
	}

	@Test
	void overhealthOrInvalidMaximumGivesBaseSpeed() {
		assertEquals(1.0, speed(25, 20, 2, 2));
		assertEquals(1.0, speed(10, 0, 2, 2));
		assertEquals(1.0, speed(10, 20, -2, 2));
	}

	@Test
	void healingRampsWithStreakUpToCap() {
		assertEquals(2, healing(10, 100, 0.2, 0.1, 1, 5), 1e-9);
		// The expected values fit 10 × (0.2 + 0.1 × (streak − 1)): 2 at streak 1 and 4 at streak
		// 3, while a cap of 3 holds streak 9 at 4.
		assertEquals(4, healing(10, 100, 0.2, 0.1, 3, 5), 1e-9);
		assertEquals(4, healing(10, 100, 0.2, 0.1, 9, 3), 1e-9);
		assertEquals(2, healing(10, 100, 0.2, 0.1, 9, -1), 1e-9);
	}

	@Test
	void healingNeverExceedsMissingHealth() {
		// With only 1 health missing, the healing of 2 is cut to 1.
		assertEquals(1, healing(10, 1, 0.2, 0.1, 1, 5));
		assertEquals(0, healing(10, 100, 0.2, 0.1, 0, 5));
		assertEquals(0, healing(0, 100, 0.2, 0.1, 1, 5));
	}
}
