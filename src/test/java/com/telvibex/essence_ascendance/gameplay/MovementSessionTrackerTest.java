/*
 * Tests MovementSessionTracker. Each test begins session "s" in the overworld on tick 0 at the
 * origin. sample takes the dimension, tick, position, maximum step and an accepted flag, plus
 * optional reported path lengths. It returns the step, the cumulative paths, the displacements and
 * a discontinuity flag. A discontinuity ends the session.
 */
package com.telvibex.essence_ascendance.gameplay;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MovementSessionTrackerTest {
	private final MovementSessionTracker tracker = new MovementSessionTracker();

	MovementSessionTrackerTest() { tracker.begin("s", "overworld", 0, 0, 0, 0); }

	@Test
	void acceptedStepsSumPathsAndMeasureDisplacementFromStart() {
		// Worked example: the first step to (3, 0, 4) is 5 horizontally. The second drops 2
		// vertically, giving a horizontal path of 5, a spatial path of 5 + 2 = 7, a horizontal
		// displacement of 5 and a vertical displacement of -2.
		tracker.sample("overworld", 1, 3, 0, 4, 8, true);
		MovementSessionTracker.Sample sample = tracker.sample("overworld", 2, 3, -2, 4, 8, true);
		assertTrue(sample.accepted());
		assertEquals(5, sample.horizontalPath(), 1e-9);
		assertEquals(7, sample.spatialPath(), 1e-9);
		assertEquals(5, sample.horizontalDisplacement(), 1e-9);
		assertEquals(-2, sample.verticalDisplacement(), 1e-9);
	}

	@Test
	void stepBeyondMaximumEndsTheSession() {
		// A step of 9 exceeds the maximum of 8 and ends the session, and samples after that keep
		// reporting a discontinuity.
		assertTrue(tracker.sample("overworld", 1, 9, 0, 0, 8, true).discontinuity());
		assertFalse(tracker.active());
		assertTrue(tracker.sample("overworld", 2, 9, 0, 0, 8, true).discontinuity());
	}

	@Test
	void repeatedTickOrUnacceptedSampleChangesNothing() {
		// Tick 0 repeats the begin tick, and the second sample is not accepted, so neither moves
		// the tracker. That is why the next accepted step from the origin still measures 1.
		MovementSessionTracker.Sample same = tracker.sample("overworld", 0, 1, 0, 0, 8, true);
		MovementSessionTracker.Sample unaccepted = tracker.sample("overworld", 1, 1, 0, 0, 8, false);
		assertFalse(same.accepted() || unaccepted.accepted() || same.discontinuity() || unaccepted.discontinuity());
		assertEquals(0, unaccepted.spatialPath());
		assertEquals(1, tracker.sample("overworld", 2, 1, 0, 0, 8, true).horizontalStep(), 1e-9);
	}

	@Test
	void reportedPathShorterThanDisplacementEndsTheSession() {
		// The reported paths of 4.9 are shorter than the true displacement of 5, which cannot
		// happen, so the session ends.
		assertTrue(tracker.sample("overworld", 1, 3, 0, 4, 8, true, 4.9, 4.9).discontinuity());
		assertFalse(tracker.active());
	}

	@Test
	void pathsSaturateAtCap() {
		// Two steps of 900000 would pass PATH_CAP, so the path is clamped at the cap.
		tracker.sample("overworld", 1, 900_000, 0, 0, 1e6, true);
		assertEquals(MovementSessionTracker.PATH_CAP, tracker.sample("overworld", 2, 1_800_000, 0, 0, 1e6, true).spatialPath());
	}

	@Test
	void beginRejectsInvalidStart() {
		// A negative tick and a NaN coordinate are each rejected.
		assertThrows(IllegalArgumentException.class, () -> tracker.begin("s", "overworld", -1, 0, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> tracker.begin("s", "overworld", 0, Double.NaN, 0, 0));
	}
}
