/*
 * Defines the farming facts as a closed set of records that each carry a shared Context. Their
 * constructors reject null, blank or overlong identities and negative ticks. Only identities and
 * the tick are checked; flags and counts such as delivered are stored as given.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.Objects;
import java.util.UUID;

/** Farming facts sharing one validated context. */
public sealed interface FarmingOutcome permits
        FarmingOutcome.CropGrowth, FarmingOutcome.PocketReward, FarmingOutcome.TramplePrevented {
    record Context(String actionId, UUID actor, String dimension, long committedTick) {
        public Context {
            text(actionId); Objects.requireNonNull(actor); text(dimension);
            if (committedTick < 0L) throw new IllegalArgumentException("Negative farming tick");
        }
    }

    record CropGrowth(
            Context context, String crop, boolean eligibleCrop, boolean advanced
    ) implements FarmingOutcome {
        public CropGrowth { Objects.requireNonNull(context); text(crop); }
    }

    record PocketReward(
            Context context, String item, int delivered, boolean swimming
    ) implements FarmingOutcome {
        public PocketReward { Objects.requireNonNull(context); text(item); }
    }

    record TramplePrevented(
            Context context, boolean matureCrop,
            boolean farmlandPreserved, boolean cropPreserved
    ) implements FarmingOutcome { public TramplePrevented { Objects.requireNonNull(context); } }

    Context context();

    /**
     * Accepts 1 to 256 characters, at least one of them not whitespace; null, a blank string or
     * 257 characters all throw.
     */
    private static void text(String value) {
        if (value == null || value.isBlank() || value.length() > 256)
            throw new IllegalArgumentException("Invalid farming identity");
    }
}
