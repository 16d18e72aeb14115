/*
 * Tests CompanionCatEvidence, which follows a cat by observing it with an owner and dimension each
 * tick. undamaged takes the cat, owner, dimension, fight start and current tick. It is true only
 * if the watch has run without a break since the fight start, the owner and dimension match, no
 * damage was recorded from the fight start on, and the last sighting is on the current or previous
 * tick. removed drops the cat until it is observed again.
 */
package com.telvibex.essence_ascendance.gameplay;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import org.junit.jupiter.api.Test;

class CompanionCatEvidenceTest {
	private final CompanionCatEvidence evidence = new CompanionCatEvidence();
	private final UUID cat = UUID.randomUUID(), owner = UUID.randomUUID();

	private void watch(long from, long to) {
		for (long t = from; t <= to; t++) evidence.observe(cat, owner, "overworld", t);
	}

	@Test
	void needsContinuousWatchFromFightStart() {
		watch(100, 101);
		assertTrue(evidence.undamaged(cat, owner, "overworld", 100, 101));
		// The watch began at 100, so a fight starting at 99 is not covered. A different dimension
		// also fails.
		assertFalse(evidence.undamaged(cat, owner, "overworld", 99, 101));
		assertFalse(evidence.undamaged(cat, owner, "nether", 100, 101));
	}

	@Test
	void damageAtOrAfterFightStartFails() {
		watch(98, 99);
		// Damage on tick 99 comes before the fight start of 100 and does not count. Damage on tick
		// 100 does.
		evidence.damaged(cat, owner, "overworld", 99);
		watch(100, 100);
		assertTrue(evidence.undamaged(cat, owner, "overworld", 100, 100));
		evidence.damaged(cat, owner, "overworld", 100);
		assertFalse(evidence.undamaged(cat, owner, "overworld", 100, 100));
	}

	@Test
	void gapOrOwnerChangeRestartsTheWatch() {
		watch(100, 100);
		// A gap from 101 to 102 breaks the watch. The owner change on 111 restarts it again, so
		// the new owner has no unbroken watch back to 105.
		watch(103, 103);
		assertFalse(evidence.undamaged(cat, owner, "overworld", 100, 103));
		watch(104, 110);
		UUID other = UUID.randomUUID();
		evidence.observe(cat, other, "overworld", 111);
		assertEquals(other, evidence.owner(cat));
		assertFalse(evidence.undamaged(cat, other, "overworld", 105, 111));
	}

	@Test
	void lastSightingMustBeThisOrPreviousTick() {
		watch(100, 100);
		// A sighting on 100 still supports a check on 101 but not on 102.
		assertTrue(evidence.undamaged(cat, owner, "overworld", 100, 101));
		assertFalse(evidence.undamaged(cat, owner, "overworld", 100, 102));
	}

	@Test
	void removedCatIsClosedUntilObservedAgain() {
		watch(100, 101);
		// Removal clears the owner. A new sighting restores the owner but starts a new watch on
		// 102, so the fight from 100 is not covered.
		evidence.removed(cat);
		assertNull(evidence.owner(cat));
		assertFalse(evidence.undamaged(cat, owner, "overworld", 100, 101));
		watch(102, 102);
		assertEquals(owner, evidence.owner(cat));
		assertFalse(evidence.undamaged(cat, owner, "overworld", 100, 102));
	}
}
