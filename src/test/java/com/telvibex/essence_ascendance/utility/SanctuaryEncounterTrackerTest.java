/*
 * Pins down SanctuaryEncounterTracker's per-target rules in game ticks and dimension strings. An
 * encounter reads as undamaged only in its starting dimension and only for under 12000 ticks,
 * damage spoils it, and a restart eventually forgets old damage. An ended entry is dropped 200
 * ticks later, and once MAX_TARGETS entries exist, new targets are not tracked.
 */
package com.telvibex.essence_ascendance.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import org.junit.jupiter.api.Test;

class SanctuaryEncounterTrackerTest {
	private final SanctuaryEncounterTracker tracker = new SanctuaryEncounterTracker();
	private final UUID target = UUID.randomUUID();

	@Test
	void encounterStaysUndamagedForTwelveThousandTicks() {
		tracker.started(target, "o", 1000);
		assertTrue(tracker.undamaged(target, "o", 12_999));
		// A query from another dimension never counts as undamaged.
		assertFalse(tracker.undamaged(target, "n", 12_999));
		// 1000 + 12000 = 13000 is the first tick no longer covered, so the window is half-open.
		assertFalse(tracker.undamaged(target, "o", 13_000));
	}

	@Test
	void damageSpoilsTheEncounter() {
		tracker.started(target, "o", 0);
		tracker.damaged(target, "o", 10);
		assertFalse(tracker.undamaged(target, "o", 11));
	}

	@Test
	void restartKeepsOnlyRecentDamage() {
		tracker.started(target, "o", 0);
		tracker.damaged(target, "o", 10);
		tracker.ended(target, 20);
		tracker.started(target, "o", 100);
		// Damage at tick 10 still spoils an encounter restarted at tick 100.
		assertFalse(tracker.undamaged(target, "o", 100));
		tracker.ended(target, 150);
		tracker.started(target, "o", 300);
		// By the restart at tick 300 that damage no longer counts.
		assertTrue(tracker.undamaged(target, "o", 300));
	}

	@Test
	void endedEncounterIsForgottenTwoHundredTicksLater() {
		tracker.started(target, "o", 0);
		tracker.ended(target, 50);
		tracker.undamaged(target, "o", 249);
		assertEquals(1, tracker.size());
		// 50 + 200 = 250 is the first tick at which the ended entry goes; the query itself
		// triggers the removal.
		tracker.undamaged(target, "o", 250);
		assertEquals(0, tracker.size());
	}

	@Test
	void fullTrackerRefusesNewTargets() {
		for (int i = 0; i < SanctuaryEncounterTracker.MAX_TARGETS; i++) tracker.started(UUID.randomUUID(), "o", 0);
		// The target arrives when the tracker is full, so it is not stored, yet undamaged still
		// answers false for it.
		tracker.started(target, "o", 0);
		tracker.damaged(target, "o", 0);
		assertFalse(tracker.undamaged(target, "o", 0));
		assertEquals(SanctuaryEncounterTracker.MAX_TARGETS, tracker.size());
	}
}
