/*
 * Tests CombatSequences, which credits kills to an actor. killed takes a kill context and a commit
 * tick and returns Accepted, holding whether the kill counted and the hostile-kill count of its
 * action chain. Each test shares one instance and one actor. The short kill helper uses the
 * overworld, a fresh victim, and commits on the kill's own tick. recent, repeatedType and
 * distinctTypes read the actor's kill history.
 */
package com.telvibex.essence_ascendance.gameplay;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class CombatSequencesTest {
	private final CombatSequences sequences = new CombatSequences();
	private final UUID actor = UUID.randomUUID();

	private static CombatOutcome.Context kill(UUID actor, String action, UUID victim, String type, boolean hostile, String dimension, long tick) {
		return new CombatOutcome.Context(action, actor, victim, type, hostile, dimension, tick, CombatOutcome.Weapon.UNKNOWN);
	}

	private CombatSequences.Accepted kill(String action, String type, boolean hostile, long tick) {
		return sequences.killed(kill(actor, action, UUID.randomUUID(), type, hostile, "overworld", tick), tick);
	}

	@Test
	void countsHostileKillsPerAction() {
		// Counts are kept per action. A non-hostile cow is accepted but leaves chain "a" at 1, the
		// next zombie raises it to 2, and action "b" starts its own count at 1.
		assertEquals(new CombatSequences.Accepted(true, 1), kill("a", "zombie", true, 0));
		assertEquals(new CombatSequences.Accepted(true, 1), kill("a", "cow", false, 1));
		assertEquals(new CombatSequences.Accepted(true, 2), kill("a", "zombie", true, 2));
		assertEquals(new CombatSequences.Accepted(true, 1), kill("b", "zombie", true, 3));
	}

	@Test
	void victimIsCreditedOnlyOnce() {
		UUID victim = UUID.randomUUID();
		assertTrue(sequences.killed(kill(actor, "a", victim, "zombie", true, "overworld", 0), 0).accepted());
		// The same victim cannot be credited twice, even under another action, and the refusal
		// reports a count of 0.
		assertEquals(new CombatSequences.Accepted(false, 0), sequences.killed(kill(actor, "b", victim, "zombie", true, "overworld", 1), 1));
	}

	@Test
	void staleOrFutureCommitIsRefused() {
		CombatOutcome.Context context = kill(actor, "a", UUID.randomUUID(), "zombie", true, "overworld", 100);
		// For a kill at tick 100, commits at 99 and 300 are refused and 299 is accepted, so the
		// commit must fall from the kill tick to 199 ticks after it.
		assertFalse(sequences.killed(context, 300).accepted());
		assertFalse(sequences.killed(context, 99).accepted());
		assertTrue(sequences.killed(context, 299).accepted());
	}

	@Test
	void dimensionChangeDropsHistory() {
		kill("a", "zombie", true, 0);
		// A kill in another dimension restarts the chain at 1, and only that kill remains in the
		// history.
		assertEquals(new CombatSequences.Accepted(true, 1),
				sequences.killed(kill(actor, "a", UUID.randomUUID(), "zombie", true, "nether", 1), 1));
		assertEquals(1, sequences.recent(actor, 1).size());
	}

	@Test
	void actionChainEndsTwoHundredTicksAfterItStarted() {
		// The chain started at tick 0, so the kill at 200 opens a new chain with count 1, even
		// though the previous kill was only 50 ticks earlier. The kill at tick 0 is also no longer
		// among the recent kills.
		kill("a", "zombie", true, 0);
		kill("a", "zombie", true, 150);
		assertEquals(1, kill("a", "zombie", true, 200).hostileKills());
		assertEquals(2, sequences.recent(actor, 200).size());
	}

	@Test
	void historyKeepsNewestThirtyTwoKills() {
		// After 33 kills only the newest 32 are kept, and the oldest kept has order 2.
		for (int i = 0; i < 33; i++) kill("a", "zombie", true, i);
		List<CombatSequences.Kill> recent = sequences.recent(actor, 33);
		assertEquals(32, recent.size());
		assertEquals(2, recent.getFirst().order());
	}

	@Test
	void repeatedTypeLooksOnlyAtNewestKills() {
		kill("a", "zombie", true, 0);
		for (int i = 1; i <= 3; i++) kill("a", "skeleton", true, i);
		// Only the newest three kills are all skeletons. Asking for four reaches the zombie, and
		// asking for zero is refused.
		assertTrue(sequences.repeatedType(actor, "skeleton", 3, 4));
		assertFalse(sequences.repeatedType(actor, "skeleton", 4, 4));
		assertFalse(sequences.repeatedType(actor, "skeleton", 0, 4));
	}

	@Test
	void distinctTypesNeedsAllNewestKillsToDiffer() {
		kill("a", "skeleton", true, 0);
		kill("a", "zombie", true, 1);
		kill("a", "spider", true, 2);
		// Skeleton, zombie and spider differ. After another zombie, the newest three repeat
		// zombie, while the newest two, spider and zombie, still differ.
		assertTrue(sequences.distinctTypes(actor, 3, 3));
		kill("a", "zombie", true, 3);
		assertFalse(sequences.distinctTypes(actor, 3, 4));
		assertTrue(sequences.distinctTypes(actor, 2, 4));
	}
}
