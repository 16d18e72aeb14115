/*
 * Checks HealingRoutingMath's pure functions demand, usefulHealing, mirrored and accepted against
 * worked values, including NaN and negative inputs.
 */
package com.telvibex.essence_ascendance.vitality;

import static com.telvibex.essence_ascendance.vitality.HealingRoutingMath.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HealingRoutingMathTest {
	@Test
	void demandAddsFoodOnlyWithoutAFoodOrigin() {
		assertEquals(5, demand(2, 6, 2, 0, 0, false));
		assertEquals(2, demand(2, 6, 2, 0, 0, true));
	}

	@Test
	void invalidInputsCountAsNoDemand() {
		assertEquals(0, demand(Double.NaN, -1, 2, 0, 0, false));
		assertEquals(0, demand(-3, 6, 0, 0, 0, false));
	}

	@Test
	void usefulHealingMustClearTheDebtQueue() {
		assertEquals(6, demand(1, 0, 2, 3, 0.5, false));
		assertEquals(10, usefulHealing(10, 3, 0.5));
		assertEquals(4, usefulHealing(0, 4, 2), "a ratio above 1 transfers at most the healing itself");
		assertEquals(1, usefulHealing(1, 3, 0));
	}

	@Test
	void mirroredShareIsCappedByRatioAndQueue() {
		// 4 × 0.5 = 2; a queue of 1 caps the second case at 1; a ratio of 2 still gives at most
		// the healing itself, 4.
		assertEquals(2, mirrored(4, 10, 0.5));
		assertEquals(1, mirrored(4, 1, 0.5));
		assertEquals(4, mirrored(4, 10, 2));
		assertEquals(0, mirrored(0, 10, 0.5));
	}

	@Test
	void acceptedHealingIsNeverNegative() {
		// 5 − 3 = 2; the reverse would be negative and yields 0, as does NaN.
		assertEquals(2, accepted(3, 5));
		assertEquals(0, accepted(5, 3));
		assertEquals(0, accepted(Double.NaN, 3));
	}
}
