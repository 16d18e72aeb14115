/*
 * Pins the edge behaviour of the static decision helpers in OutcomePolicies: the fight window, the
 * choice of the nearest qualifying cat, the day bucket check and the sprint continuity decision.
 * Each test calls a helper with values placed on both sides of an edge, so no server is needed.
 */
package com.telvibex.essence_ascendance.gameplay;

import static com.telvibex.essence_ascendance.gameplay.OutcomePolicies.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class OutcomePoliciesTest {
	@Test
	void fightWindowIsHalfOpen() {
		// The window starts at the first argument and lasts for the third. With a start of 100 and
		// a length of 40, it admits 139 but not 140, and nothing before 100.
		assertTrue(sameFight(100, 139, 40, true));
		assertFalse(sameFight(100, 140, 40, true));
		assertFalse(sameFight(100, 99, 40, true));
		// A start of -1 is never matched. A false last flag rejects even a time inside the window.
		assertFalse(sameFight(-1, 10, 40, true));
		assertFalse(sameFight(100, 110, 40, false));
	}

	@Test
	void nearestOwnedCatIsLivingTamedAndWithinEightBlocks() {
		UUID actor = UUID.randomUUID(), other = UUID.randomUUID(), edge = UUID.randomUUID();
		// Every entry except the last is excluded by exactly one difference: a null slot, another
		// dimension, one of the three flags false, another owner, or a last value of 64.01. A
		// value of 64, which is eight squared, is still accepted.
		List<CatCandidate> cats = Arrays.asList(null,
				new CatCandidate(UUID.randomUUID(), actor, "nether", true, true, true, 1),
				new CatCandidate(UUID.randomUUID(), actor, "overworld", true, true, false, 1),
				new CatCandidate(UUID.randomUUID(), actor, "overworld", false, true, true, 1),
				new CatCandidate(UUID.randomUUID(), actor, "overworld", true, false, true, 1),
				new CatCandidate(UUID.randomUUID(), other, "overworld", true, true, true, 1),
				new CatCandidate(UUID.randomUUID(), actor, "overworld", true, true, true, 64.01),
				new CatCandidate(edge, actor, "overworld", true, true, true, 64));
		assertEquals(Optional.of(edge), nearestOwnedCat(actor, "overworld", cats));
	}

	@Test
	void nearestCatTieIsBrokenByIdentity() {
		UUID actor = UUID.randomUUID();
		UUID low = UUID.fromString("00000000-0000-0000-0000-000000000001");
		UUID high = UUID.fromString("00000000-0000-0000-0000-000000000002");
		// When two cats are at equal distance, the smaller UUID wins whatever the list order.
		assertEquals(Optional.of(low), nearestOwnedCat(actor, "o", List.of(
				new CatCandidate(high, actor, "o", true, true, true, 4), new CatCandidate(low, actor, "o", true, true, true, 4))));
	}

	@Test
	void sameDayNeedsForwardTimeInOneBucket() {
		// Days are buckets of 24000 ticks, so 0 and 23999 share one and 23999 and 24000 do not. A
		// second time earlier than the first is never the same day, and neither is a first time of
		// -1.
		assertTrue(sameMinecraftDay(0, 23_999));
		assertFalse(sameMinecraftDay(23_999, 24_000));
		assertFalse(sameMinecraftDay(100, 50));
		assertFalse(sameMinecraftDay(-1, 0));
	}

	@Test
	void sprintContinuityEndsBeforeWaiting() {
		// With the first flag false, the fourth flag chooses END over WAIT. With the first flag
		// true, a value up to the limit of 8 continues, while 8.01 or 0 ends.
		assertEquals(MovementDecision.END, sprintContinuity(false, true, true, true, 0, 8));
		assertEquals(MovementDecision.WAIT, sprintContinuity(false, true, true, false, 0, 8));
		assertEquals(MovementDecision.CONTINUE, sprintContinuity(true, true, true, false, 8, 8));
		assertEquals(MovementDecision.END, sprintContinuity(true, true, true, false, 8.01, 8));
		assertEquals(MovementDecision.END, sprintContinuity(true, true, true, false, 0, 8));
	}
}
