package com.telvibex.essence_ascendance.team;

/** Captures again on the next tick while a ready capture is pending, otherwise after RECOVERY_TICKS. */
public final class MembershipCaptureSchedule {
    /**
     * With 100, captured() sets remaining to 99; due() then returns false 99 times and true on the
     * 100th call.
     */
    public static final int RECOVERY_TICKS = 100;
    private int remaining;

    public void invalidate() {
        remaining = 0;
    }

    public boolean due() {
        if (remaining > 0) {
            remaining--;
            return false;
        }
        return true;
    }

    public void captured(final boolean ready, final boolean pending) {
        // A ready capture with more pending runs again on the very next due() call.
        remaining = ready && pending ? 0 : RECOVERY_TICKS - 1;
    }
}
