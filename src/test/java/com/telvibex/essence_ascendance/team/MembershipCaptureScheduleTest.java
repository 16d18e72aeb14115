/*
 * Checks when a membership capture falls due. After captured(true, false), it is due only on the
 * RECOVERY_TICKS-th call to due. After captured(true, true), it is due on the first call. After
 * invalidate, it is due at once.
 */
package com.telvibex.essence_ascendance.team;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MembershipCaptureScheduleTest {
	private final MembershipCaptureSchedule schedule = new MembershipCaptureSchedule();

	@Test
	void recoveryWaitsAHundredTicks() {
		schedule.captured(true, false);
		for (int i = 1; i < MembershipCaptureSchedule.RECOVERY_TICKS; i++) assertFalse(schedule.due());
		assertTrue(schedule.due());
	}

	@Test
	void readyCaptureWithMorePendingRunsNextTick() {
		schedule.captured(true, true);
		assertTrue(schedule.due());
	}

	@Test
	void invalidateMakesCaptureDueAtOnce() {
		schedule.captured(false, true);
		schedule.invalidate();
		assertTrue(schedule.due());
	}
}
