/*
 * Checks EssenceRoutingPolicy.dominant with identity weights: at most two entries are kept,
 * heaviest first, each at least a quarter of the top weight; ties go by id, and NaN, negative,
 * zero and infinite weights are dropped.
 */
package com.telvibex.essence_ascendance.valuation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

class EssenceRoutingPolicyTest {
	private static Map<String, Double> dominant(Map<String, Double> weights) {
		return EssenceRoutingPolicy.dominant(weights, Function.identity());
	}

	@Test
	void keepsTopTwoAtOrAboveAQuarterOfTheTop() {
		Map<String, Double> chosen = dominant(Map.of("a", 3.0, "b", 8.0, "c", 1.0));
		assertEquals(List.of("b", "a"), List.copyOf(chosen.keySet()));
		// 1.5 falls below 8 / 4 = 2, so a is dropped.
		assertEquals(Map.of("b", 8.0), dominant(Map.of("b", 8.0, "a", 1.5)));
	}

	@Test
	void quarterBoundaryIsInclusiveAndTiesFollowStableId() {
		// b and c both equal 8 / 4 = 2 and qualify; b takes the second place by id.
		assertEquals(Map.of("a", 8.0, "b", 2.0), dominant(Map.of("a", 8.0, "c", 2.0, "b", 2.0)));
	}

	@Test
	void invalidWeightsAreIgnored() {
		assertEquals(Map.of(), dominant(Map.of("a", Double.NaN, "b", -1.0, "c", 0.0, "d", Double.POSITIVE_INFINITY)));
		assertEquals(Map.of("b", 4.0, "c", 1.0), dominant(Map.of("a", Double.NaN, "b", 4.0, "c", 1.0)));
	}
}
