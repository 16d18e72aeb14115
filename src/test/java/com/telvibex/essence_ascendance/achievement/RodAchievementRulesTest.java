/*
 * Builds rod outcomes for one actor and checks which number each Kind earns, the distance and
 * range thresholds, the refusals that leave the receipt unspent, and the repeat window for the
 * same action and kind.
 */
package com.telvibex.essence_ascendance.achievement;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.gameplay.RodOutcome;
import com.telvibex.essence_ascendance.gameplay.RodOutcome.Kind;
import java.util.*;
import org.junit.jupiter.api.Test;

class RodAchievementRulesTest {
	private final RodAchievementRules rules = new RodAchievementRules();
	private final List<Integer> awards = new ArrayList<>();
	private final UUID actor = UUID.randomUUID();

	private static RodOutcome rod(UUID actor, String action, long tick, Kind kind, double distance, double range) {
		return new RodOutcome(action, actor, null, "minecraft:overworld", tick, kind, distance, range);
	}

	private boolean consume(Kind kind, double distance, double range) {
		// Every call here uses action "act" at tick 10, yet six kinds are all awarded, so a repeat
		// is judged by action and kind together.
		return rules.consume(rod(actor, "act", 10, kind, distance, range), 10, true, awards::add);
	}

	@Test
	void awardsEachKindAtItsThreshold() {
		// Traced: water displacement and released hostile pass at distance 20, reeled hostile and
		// item at range 8, the grapple landing at distance 10, and the fatal fall with neither
		// value.
		consume(Kind.ANCHORED_WATER_DISPLACEMENT, 20, 0);
		consume(Kind.LAUNCHED_HOSTILE_FATAL_FALL, 0, 0);
		consume(Kind.RELEASED_HOSTILE_DISPLACEMENT, 20, 0);
		consume(Kind.HOSTILE_REELED, 0, 8);
		consume(Kind.SUPPORTED_GRAPPLE_LANDING, 10, 0);
		consume(Kind.ITEM_REELED, 0, 8);
		assertEquals(List.of(1, 2, 3, 4, 5, 7), awards);
	}

	@Test
	void belowThresholdAwardsNothing() {
		// Each value sits just under its threshold while the other value is far above, so nothing
		// is awarded and the receipt stays unspent.
		assertFalse(consume(Kind.ANCHORED_WATER_DISPLACEMENT, 19.99, 50));
		assertFalse(consume(Kind.HOSTILE_REELED, 50, 7.99));
		assertFalse(consume(Kind.SUPPORTED_GRAPPLE_LANDING, 9.99, 50));
		assertEquals(List.of(), awards);
	}

	@Test
	void malformedOrIneligibleOutcomesKeepTheReceipt() {
		// A negative distance, a NaN range, disabled rules and a 181-character action are each
		// refused unspent, so the valid call afterwards still returns true.
		assertFalse(consume(Kind.ITEM_REELED, -1, 8));
		assertFalse(consume(Kind.ITEM_REELED, 0, Double.NaN));
		assertFalse(rules.consume(rod(actor, "act", 10, Kind.ITEM_REELED, 0, 8), 10, false, awards::add));
		assertFalse(rules.consume(rod(actor, "x".repeat(181), 10, Kind.ITEM_REELED, 0, 8), 10, true, awards::add));
		assertTrue(consume(Kind.ITEM_REELED, 0, 8));
	}

	@Test
	void sameActionAndKindAwardedOnceWithinTwoHundredTicks() {
		assertTrue(rules.consume(rod(actor, "act", 10, Kind.ITEM_REELED, 0, 8), 10, true, awards::add));
		// Between the last two calls both the outcome tick and the current tick move on by one,
		// and the boundary falls between them: 205 at 209 is refused, 206 at 210 is awarded.
		assertFalse(rules.consume(rod(actor, "act", 11, Kind.ITEM_REELED, 0, 8), 11, true, awards::add));
		assertFalse(rules.consume(rod(actor, "act", 205, Kind.ITEM_REELED, 0, 8), 209, true, awards::add));
		assertTrue(rules.consume(rod(actor, "act", 206, Kind.ITEM_REELED, 0, 8), 210, true, awards::add));
		assertEquals(List.of(7, 7), awards);
	}
}
