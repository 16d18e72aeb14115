/*
 * Exercises RodTrajectoryTracker directly, without a server. Sessions are opened with start from
 * an Origin and then fed position samples or events tick by tick. Each outcome is pushed into the
 * out list through the callback passed in. Anchor sessions follow the actor, with no target, and
 * target sessions follow a mob or an item. Most tests check both the reported distances and
 * whether the session ended.
 */
package com.telvibex.essence_ascendance.gameplay;

import static org.junit.jupiter.api.Assertions.*;

import com.telvibex.essence_ascendance.gameplay.RodOutcome.Kind;
import com.telvibex.essence_ascendance.gameplay.RodTrajectoryTracker.Origin;
import com.telvibex.essence_ascendance.gameplay.RodTrajectoryTracker.Point;
import java.util.*;
import org.junit.jupiter.api.Test;

class RodTrajectoryTrackerTest {
	private static final String OW = "overworld";
	/**
	 * A fresh tracker and output list exist for each test, because JUnit creates a new instance
	 * for every test method.
	 */
	private final RodTrajectoryTracker tracker = new RodTrajectoryTracker();
	private final List<RodOutcome> out = new ArrayList<>();
	private final UUID actor = UUID.randomUUID(), hook = UUID.randomUUID(), mob = UUID.randomUUID();

	private static Point p(double x, double y, double z) { return new Point(x, y, z); }

	/**
	 * Builds an anchor origin for the actor with no target and the ninth argument true, cast at
	 * the given tick, with an initial range of 12.
	 */
	private Origin anchor(long tick) {
		return new Origin("cast", actor, hook, null, OW, tick, p(0, 64, 0), p(0, 65.6, 0), true, false, false, 12, false, false);
	}

	/**
	 * Builds a target origin at tick 0, standing at z=0 with the second point at z=2, and an
	 * initial range of 10.
	 */
	private Origin target(UUID target, boolean hostile, boolean item) {
		return new Origin("cast", actor, hook, target, OW, 0, p(0, 64, 0), p(0, 64, 2), false, hostile, item, 10, false, false);
	}

	/**
	 * Samples the actor at x and y on the given tick. Only the water and supported flags vary
	 * between tests.
	 */
	private void anchorAt(long tick, double x, double y, boolean water, boolean supported) {
		tracker.sampleAnchor(actor, OW, tick, p(x, y, 0), 8, false, water, supported, out::add);
	}

	/**
	 * Samples the mob. Only the grounded and causal flags vary between tests.
	 */
	private void mobAt(long tick, Point position, boolean grounded, boolean causal) {
		tracker.sampleTarget(mob, OW, tick, position, 8, false, grounded, false, causal, out::add);
	}

	/**
	 * Returns the distances of the outcomes of one kind, in the order they were reported.
	 */
	private List<Double> metrics(Kind kind) {
		return out.stream().filter(o -> o.kind() == kind).map(RodOutcome::distance).toList();
	}

	@Test
	void startRejectsContradictoryOrIneligibleOrigins() {
		Origin anchor = anchor(0);
		// A target combined with the anchor flag is rejected. So are a target that is both hostile
		// and an item or neither, and no target without the anchor flag. A start whose eligibility
		// argument is false is also refused.
		assertFalse(tracker.start(new Origin("cast", actor, hook, mob, OW, 0, anchor.position(), anchor.eye(), true, false, false, 1, false, false), true));
		assertFalse(tracker.start(target(mob, true, true), true));
		assertFalse(tracker.start(target(mob, false, false), true));
		assertFalse(tracker.start(target(null, true, false), true));
		assertFalse(tracker.start(anchor, false));
		assertEquals(0, tracker.size());
	}

	@Test
	void rejectedRestartStillEndsTheEarlierSession() {
		// A second start for the same actor is refused, yet the first session is still ended.
		assertTrue(tracker.start(anchor(0), true));
		assertFalse(tracker.start(anchor(5), false));
		assertNull(tracker.anchor(actor));
	}

	@Test
	void capacityCountsLiveSessionsOnly() {
		// Filling every slot at tick 0 blocks a start at tick 199. By tick 200 the old sessions no
		// longer count and are gone, leaving only the new one.
		for (int i = 0; i < RodTrajectoryTracker.MAX_SESSIONS; i++) assertTrue(tracker.start(target(UUID.randomUUID(), true, false), true));
		assertFalse(tracker.start(anchor(199), true));
		assertTrue(tracker.start(anchor(200), true));
		assertEquals(1, tracker.size());
	}

	@Test
	void waterDisplacementIsMeasuredFromWhereTheRouteBegan() {
		tracker.start(anchor(0), true);
		// The water route begins at the dry sample at x=1. So 3−1 gives 2 and 6−1 gives 5, rather
		// than 3 and 6 measured from the cast point.
		anchorAt(1, 1, 64, false, false);
		anchorAt(2, 3, 64, true, false);
		anchorAt(3, 6, 64, true, false);
		assertEquals(List.of(2.0, 5.0), metrics(Kind.ANCHORED_WATER_DISPLACEMENT));
	}

	@Test
	void landingAfterTenBlockRiseIsReportedAndEndsTheGrapple() {
		tracker.start(anchor(0), true);
		anchorAt(1, 0, 70, false, false);
		// Landing supported at 75 after starting at 64 is a rise of 11, at least the ten blocks
		// required. It is reported and the session ends.
		anchorAt(2, 0, 75, false, true);
		assertEquals(List.of(11.0), metrics(Kind.SUPPORTED_GRAPPLE_LANDING));
		assertNull(tracker.anchor(actor));
	}

	@Test
	void lowLandingEndsTheGrappleSilently() {
		tracker.start(anchor(0), true);
		anchorAt(1, 0, 70, false, false);
		// A rise of 9 to 73 is below ten, so there is no outcome, but the session still ends.
		anchorAt(2, 0, 73, false, true);
		assertEquals(List.of(), out);
		assertNull(tracker.anchor(actor));
	}

	@Test
	void skippedTickEndsTheSession() {
		tracker.start(anchor(0), true);
		// A sample at tick 2 straight after a start at tick 0 skips tick 1, which ends the
		// session.
		anchorAt(2, 0, 64, false, false);
		assertNull(tracker.anchor(actor));
	}

	@Test
	void reelCountsOnlyMeaningfulProgressTowardTheRod() {
		tracker.start(target(mob, true, false), true);
		// A step of 0.05 toward the second point is not reported, but at 0.5 the distance from the
		// start is. The sideways, non-causal step at tick 3 adds nothing.
		mobAt(1, p(0, 64, 0.05), true, true);
		mobAt(2, p(0, 64, 0.5), true, true);
		mobAt(3, p(1, 64, 0.5), true, false);
		assertEquals(List.of(0.5), metrics(Kind.HOSTILE_REELED));
		// Each outcome carries the origin's initial range of 10.
		assertEquals(10, out.getFirst().initialRange());
	}

	@Test
	void releasedHostileDisplacementIsMeasuredFromReleaseUntilItLands() {
		tracker.start(target(mob, true, false), true);
		mobAt(1, p(0, 64.5, 0), false, false);
		// Releasing at tick 1 fixes the point that later displacement is measured from.
		tracker.release(actor, hook, 1, p(0, 64.5, 0));
		mobAt(2, p(3, 64.5, 4), false, false);
		mobAt(3, p(6, 64.5, 8), true, false);
		// These are 3-4-5 triangles: the offset (3,4) gives 5 and (6,8) gives 10. The grounded
		// sample ends the session.
		assertEquals(List.of(5.0, 10.0), metrics(Kind.RELEASED_HOSTILE_DISPLACEMENT));
		assertNull(tracker.target(mob));
	}

	@Test
	void fatalFallCountsOnlyWhileTheLaunchIsCausal() {
		UUID landed = UUID.randomUUID();
		tracker.start(target(mob, true, false), true);
		tracker.start(target(landed, true, false), true);
		mobAt(1, p(0, 66, 0), false, false);
		// Marking the second session as landed ends its causal launch, so its death reports
		// nothing.
		tracker.landed(landed);
		tracker.died(mob, OW, 2, true, p(1, 60, 0), 8, out::add);
		tracker.died(landed, OW, 1, true, p(1, 63, 0), 8, out::add);
		// Only the mob that was still airborne reports a fatal fall, and both deaths end their
		// sessions.
		assertEquals(List.of(1.0), metrics(Kind.LAUNCHED_HOSTILE_FATAL_FALL));
		assertEquals(0, tracker.size());
	}

	@Test
	void removedHookKeepsOnlyReleasedSessions() {
		UUID released = UUID.randomUUID();
		tracker.start(target(released, false, true), true);
		// Releasing the first item session before the hook goes keeps it alive past hookRemoved.
		tracker.release(actor, hook, 0, null);
		tracker.start(target(mob, false, true), true);
		tracker.hookRemoved(hook);
		assertNull(tracker.target(mob));
		assertTrue(tracker.released(released, false));
	}

	@Test
	void itemArrivingAtItsOwnActorIsReeled() {
		tracker.start(target(mob, false, true), true);
		// Arrival at another UUID publishes nothing. Arrival at the session's own actor reports a
		// distance of 1, from the origin at z=0 to z=1, and ends the session.
		tracker.arrived(mob, UUID.randomUUID(), OW, 1, p(0, 64, 1), 8, out::add);
		assertEquals(List.of(), out);
		tracker.arrived(mob, actor, OW, 1, p(0, 64, 1), 8, out::add);
		assertEquals(List.of(1.0), metrics(Kind.ITEM_REELED));
		assertNull(tracker.target(mob));
	}

	@Test
	void pickupByAnotherPlayerEndsTheItemSession() {
		tracker.start(target(mob, false, true), true);
		// The actor's own pickup never ends the session. Another player's pickup ends it with the
		// arguments 5 and 3, but not with 5 and 5.
		assertFalse(tracker.pickedUp(mob, actor, 5, 3));
		assertFalse(tracker.pickedUp(mob, UUID.randomUUID(), 5, 5));
		assertTrue(tracker.pickedUp(mob, UUID.randomUUID(), 5, 3));
		assertNull(tracker.target(mob));
	}
}
