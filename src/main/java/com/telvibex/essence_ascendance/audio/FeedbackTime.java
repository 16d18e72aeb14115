package com.telvibex.essence_ascendance.audio;

/** Fixed-clock freshness policy for feedback timestamps. */
public final class FeedbackTime {
    private FeedbackTime() {}

    public static boolean fresh(long originationTick, long currentTick) {
        // Example: origin 1000 is fresh for current ticks 980 through 1100.
        long age = currentTick - originationTick;
        // Accept up to 100 ticks of age, plus twenty ticks of origin-before-local-clock tolerance.
        return age >= -20L && age <= 100L;
    }
}
