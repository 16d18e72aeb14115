/*
 * Defines the gathering facts as a closed set of records sharing a validated Context. Each record
 * constructor checks that its context is present, that its text fields are 1 to 256 non-blank
 * characters, and that its numbers are in range.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.Objects;
import java.util.UUID;

/** Gathering facts sharing one validated context. */
public sealed interface GatheringOutcome permits
        GatheringOutcome.Momentum, GatheringOutcome.Harvest, GatheringOutcome.BonusOre {
    record Context(String actionId, UUID actor, String dimension, long committedTick) {
        public Context {
            text(actionId); Objects.requireNonNull(actor); text(dimension);
            if (committedTick < 0L) throw new IllegalArgumentException("Negative gathering tick");
        }
    }

    /**
     * before and after are rhythm fractions in [0, 1]. maximumSpeed only needs to be finite and
     * non-negative, so zero is allowed.
     */
    record Momentum(
            Context context, String rhythm, double before, double after,
            double maximumSpeed, boolean eligibleOrigin
    ) implements GatheringOutcome {
        public Momentum {
            Objects.requireNonNull(context); text(rhythm); fraction(before); fraction(after);
            if (!Double.isFinite(maximumSpeed) || maximumSpeed < 0.0)
                throw new IllegalArgumentException("Invalid momentum maximum");
        }
    }

    record Harvest(
            Context context, String block, boolean generatedOrigin,
            boolean correctTool, boolean underwater, boolean aquaticBody
    ) implements GatheringOutcome {
        public Harvest { Objects.requireNonNull(context); text(block); }
    }

    record BonusOre(
            Context context, String ore, int deliveredItems
    ) implements GatheringOutcome {
        public BonusOre {
            Objects.requireNonNull(context); text(ore);
            // Zero delivered items is accepted; only negative counts fail.
            if (deliveredItems < 0) throw new IllegalArgumentException("Negative ore delivery");
        }
    }

    Context context();

    private static void text(String value) {
        if (value == null || value.isBlank() || value.length() > 256)
            throw new IllegalArgumentException("Invalid gathering identity");
    }

    private static void fraction(double value) {
        // Double.isFinite rejects NaN, which would otherwise pass both range comparisons, and the
        // infinities; both 0.0 and 1.0 are accepted.
        if (!Double.isFinite(value) || value < 0.0 || value > 1.0)
            throw new IllegalArgumentException("Invalid rhythm fraction");
    }
}
