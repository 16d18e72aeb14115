package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.balance.engine.ProgressionBand;

/**
 * The purchase share is the inverse square root of the number of progression
 * bands. The skill share is its square scaled by the square root of skill
 * utility, clamped to a fixed range.
 */
public final class ProgressionPricing {
    private ProgressionPricing() {
    }

    public static double purchaseShare() {
        // Example: four bands give 1 / 2 = 0.5.
        return 1.0D / Math.sqrt(ProgressionBand.values().length);
    }

    public static double skillShare(double utility) {
        // The square of the purchase share is 1 / band count. With four bands and utility 1 this
        // gives 0.25, the upper clamp.
        return Math.clamp(purchaseShare() * purchaseShare() * Math.sqrt(utility), 0.02D, 0.25D);
    }
}
