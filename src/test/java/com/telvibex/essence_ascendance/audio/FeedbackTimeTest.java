/*
 * FeedbackTime.fresh compares a tick with a reference; at reference 1000 it accepts 980 through
 * 1100, both ends included, and refuses 979 and 1101.
 */
package com.telvibex.essence_ascendance.audio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FeedbackTimeTest {
	@Test
	void freshFromTwentyTicksEarlyToHundredTicksOld() {
		assertFalse(FeedbackTime.fresh(1000, 979));
		assertTrue(FeedbackTime.fresh(1000, 980));
		assertTrue(FeedbackTime.fresh(1000, 1100));
		assertFalse(FeedbackTime.fresh(1000, 1101));
	}
}
