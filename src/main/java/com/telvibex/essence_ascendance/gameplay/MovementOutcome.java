/*
 * Defines the immutable movement facts that are published for a player, and every fact carries a
 * Context naming the action, the actor, the dimension and the committed tick. Each record's
 * constructor validates its fields through the shared private checks before the record exists. Bad
 * input throws IllegalArgumentException, and a null context or actor throws NullPointerException,
 * so any built fact holds values in range.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.UUID;

public sealed interface MovementOutcome {
    Context context();

    record Glide(Context context, String session, int boosts,
                 double spatialPath) implements MovementOutcome {

        /**
         * A session is accepted only when it is non-blank and at most 256 characters. A boost
         * count is accepted only from 0 to 1024, and a path only when finite and from 0 to
         * 1,000,000.
         */
        public Glide {
            java.util.Objects.requireNonNull(context);
            text(session);
            count(boosts);
            distance(spatialPath);
        }
    }

    record Sprint(Context context, String session, double horizontalPath, int vaults,
                  boolean protectedByRush) implements MovementOutcome {

        public Sprint {
            java.util.Objects.requireNonNull(context);
            text(session);
            count(vaults);
            distance(horizontalPath);
        }
    }

    record Surface(Context context, String session,
                   double horizontalPath) implements MovementOutcome {

        public Surface {
            java.util.Objects.requireNonNull(context);
            text(session);
            distance(horizontalPath);
        }
    }

    record Momentum(Context context, double amount,
                    double maximum) implements MovementOutcome {

        /**
         * The canonical constructor is written out to require 0 <= amount <= maximum with both
         * values finite. For example, amount 5 with maximum 3 is rejected, while 0 with 0 is
         * accepted.
         */
        public Momentum(Context context, double amount, double maximum) {
            java.util.Objects.requireNonNull(context);
            if (!Double.isFinite(amount) || !Double.isFinite(maximum) || amount < 0
                    || maximum < 0 || amount > maximum) {
                throw new IllegalArgumentException("Invalid effective momentum");
            }
            this.context = context;
            this.amount = amount;
            this.maximum = maximum;
        }
    }

    record AirborneHit(Context context, String session, String combatAction) implements MovementOutcome {

        public AirborneHit {
            java.util.Objects.requireNonNull(context);
            text(session);
            text(combatAction);
        }
    }

    record Context(String actionId, UUID actor, String dimension, long committedTick) {

        /**
         * A committed tick of zero is allowed, and only a negative tick is rejected.
         */
        public Context {
            java.util.Objects.requireNonNull(actor);
            text(actionId);
            text(dimension);
            if (committedTick < 0) throw new IllegalArgumentException("Negative movement tick");
        }
    }

    /**
     * Null, whitespace-only and over-256-character values are rejected, while exactly 256
     * characters passes.
     */
    private static void text(String value) {
        if (value == null || value.isBlank() || value.length() > 256) {
            throw new IllegalArgumentException("Invalid movement identity");
        }
    }

    /**
     * Both bounds are inclusive, so 0 and 1024 pass and -1 and 1025 throw.
     */
    private static void count(int value) {
        if (value < 0 || value > 1024) throw new IllegalArgumentException("Invalid movement count");
    }

    private static void distance(double value) {
        // isFinite rejects NaN and the infinities before the range test, and exactly 1,000,000
        // still passes.
        if (!Double.isFinite(value) || value < 0 || value > 1_000_000) {
            throw new IllegalArgumentException("Invalid movement distance");
        }
    }
}
