/*
 * Feeds movement outcomes to MovementAchievementRules at tick 20 with rules enabled and collects
 * the awarded numbers in order. ctx gives each outcome a fresh action id, "a0", "a1" and so on, so
 * a refusal for a repeated action shows up only when a test passes the same Context twice. The
 * rules keep per-actor state, so one actor's sessions, momentum edge and action ids carry across
 * calls.
 */
package com.telvibex.essence_ascendance.achievement;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.gameplay.MovementOutcome;
import com.telvibex.essence_ascendance.gameplay.MovementOutcome.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class MovementAchievementRulesTest {
	private final MovementAchievementRules rules = new MovementAchievementRules();
	private final List<Integer> awards = new ArrayList<>();
	private final UUID actor = UUID.randomUUID();
	private int action;

	private Context ctx() { return ctx(actor); }
	private Context ctx(UUID who) { return new Context("a" + action++, who, "minecraft:overworld", 10); }
	/**
	 * Returns whether the receipt was spent, which is separate from whether anything was awarded.
	 */
	private boolean consume(MovementOutcome outcome) { return rules.consume(outcome, 20, true, awards::add); }

	@Test
	void glideAwardsBoostsAndDistanceOncePerSession() {
		// Traced: session s1 earns 95 on its first glide and 99 once it reaches 1200 distance with
		// 4 boosts; the new session s2 earns 95 again.
		consume(new Glide(ctx(), "s1", 3, 1000));
		consume(new Glide(ctx(), "s1", 4, 1200));
		consume(new Glide(ctx(), "s2", 3, 0));
		assertEquals(List.of(95, 99, 95), awards);
	}

	@Test
	void glideDistanceNeedsABoost() {
		// The receipt is spent even though a glide with no boost earns nothing for its distance.
		assertTrue(consume(new Glide(ctx(), "s", 0, 5000)));
		assertEquals(List.of(), awards);
	}

	@Test
	void sprintAwardsVaultsDistanceAndRush() {
		// Traced: 499.9 with 4 and false earns only 101, 500 with 5 and true earns 216, and 600
		// with 6 and true earns 201.
		consume(new Sprint(ctx(), "s", 499.9, 4, false));
		consume(new Sprint(ctx(), "s", 500, 5, true));
		consume(new Sprint(ctx(), "s", 600, 6, true));
		assertEquals(List.of(101, 216, 201), awards);
	}

	@Test
	void surfaceAwardsAtThirtyTwoBlocks() {
		consume(new Surface(ctx(), "s", 31.9));
		consume(new Surface(ctx(), "s", 32));
		assertEquals(List.of(102), awards);
	}

	@Test
	void momentumAwardIsEdgeTriggered() {
		// 100 is earned only when both values rise to 5: a repeat of 5,5 earns nothing, dropping
		// to 4,5 re-arms it, and the next 5,5 earns it again.
		consume(new MovementOutcome.Momentum(ctx(), 0, 0));
		consume(new MovementOutcome.Momentum(ctx(), 5, 5));
		consume(new MovementOutcome.Momentum(ctx(), 5, 5));
		consume(new MovementOutcome.Momentum(ctx(), 4, 5));
		consume(new MovementOutcome.Momentum(ctx(), 5, 5));
		assertEquals(List.of(100, 100), awards);
	}

	@Test
	void airborneHitAwardsOncePerSession() {
		// Session w1 earns 145 once, whichever move hit, and w2 earns it again.
		consume(new AirborneHit(ctx(), "w1", "stab"));
		consume(new AirborneHit(ctx(), "w1", "swipe"));
		consume(new AirborneHit(ctx(), "w2", "stab"));
		assertEquals(List.of(145, 145), awards);
	}

	@Test
	void repeatedActionIsRefused() {
		Context context = ctx();
		// Reusing the Context repeats the action id, so the second call is refused even with
		// another session name.
		assertTrue(consume(new Surface(context, "s", 40)));
		assertFalse(consume(new Surface(context, "t", 40)));
		assertEquals(List.of(102), awards);
	}

	@Test
	void disabledRulesKeepTheReceipt() {
		Surface outcome = new Surface(ctx(), "s", 40);
		// Both a disabled call and a null outcome return false without spending anything, so the
		// same outcome is accepted afterwards.
		assertFalse(rules.consume(outcome, 20, false, awards::add));
		assertFalse(consume(null));
		assertTrue(consume(outcome));
	}

	@Test
	void actorTableIsBoundedAndForgetFreesASlot() {
		UUID first = UUID.randomUUID();
		assertTrue(consume(new Surface(ctx(first), "s", 0)));
		// Fills the table with MAX_ACTORS distinct actors, at distance 0 so nothing is earned; the
		// test's own actor is then refused until forget frees first's slot.
		for (int i = 1; i < MovementAchievementRules.MAX_ACTORS; i++) assertTrue(consume(new Surface(ctx(UUID.randomUUID()), "s", 0)));
		assertFalse(consume(new Surface(ctx(), "s", 40)));
		rules.forget(first);
		assertTrue(consume(new Surface(ctx(), "s", 40)));
		assertEquals(List.of(102), awards);
	}
}
