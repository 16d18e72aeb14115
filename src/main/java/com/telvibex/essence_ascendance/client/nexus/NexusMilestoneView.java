/*
 * Holds one milestone row for display, and construction rejects a negative threshold or an effect
 * fraction that is NaN, infinite or outside 0 to 1.
 */
package com.telvibex.essence_ascendance.client.nexus;

public record NexusMilestoneView(long threshold, double effectFraction, boolean unlocked) {
    public NexusMilestoneView {
        if (threshold < 0) {
            throw new IllegalArgumentException("Milestone threshold cannot be negative");
        }
        if (!Double.isFinite(effectFraction) || effectFraction < 0.0 || effectFraction > 1.0) {
            throw new IllegalArgumentException("Milestone effect fraction must be in [0, 1]");
        }
    }
}
