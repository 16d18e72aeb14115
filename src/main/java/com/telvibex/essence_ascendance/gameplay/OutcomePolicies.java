package com.telvibex.essence_ascendance.gameplay;

import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Pure policies over server facts and server ticks. A negative tick difference
 * is treated as invalid rather than as expired credit.
 */
public final class OutcomePolicies {
    /**
     * The radius is inclusive and is compared squared against 64.0.
     */
    public static final double NEARBY_CAT_RADIUS = 8.0D;

    /** Length of a vanilla day in ticks. */
    public static final long MINECRAFT_DAY_TICKS = 24_000L;

    private OutcomePolicies() {}

    /**
     * True while the most recent hostile interaction is inside the configured
     * timeout window in the same dimension. The exact boundary expires the window.
     */
    public static boolean sameFight(
            long lastHostileTick,
            long now,
            int configuredTimeoutTicks,
            boolean sameDimension
    ) {
        // A negative last tick means no hostile interaction is recorded. With last tick 100 and
        // timeout 40, ticks 100 to 139 are in the fight and tick 140 is not.
        return sameDimension
                && lastHostileTick >= 0L
                && now >= lastHostileTick
                && configuredTimeoutTicks > 0
                && now - lastHostileTick < configuredTimeoutTicks;
    }

    public record CatCandidate(
            UUID id,
            UUID owner,
            String dimension,
            boolean alive,
            boolean loaded,
            boolean tamed,
            double distanceSquared
    ) {
        public CatCandidate {
            Objects.requireNonNull(id);
            Objects.requireNonNull(dimension);
        }
    }

    /** Selects the nearest loaded, living, tamed cat owned by the actor within the inclusive radius. */
    public static Optional<UUID> nearestOwnedCat(
            UUID actor,
            String actorDimension,
            Collection<CatCandidate> candidates
    ) {
        Objects.requireNonNull(actor);
        Objects.requireNonNull(actorDimension);
        // Null entries and cats with a null owner are skipped. Distance ties are broken by UUID
        // string, so the result does not depend on collection order.
        return candidates.stream()
                .filter(Objects::nonNull)
                .filter(cat -> cat.alive()
                        && cat.loaded()
                        && cat.tamed()
                        && actor.equals(cat.owner())
                        && actorDimension.equals(cat.dimension())
                        && Double.isFinite(cat.distanceSquared())
                        && cat.distanceSquared() >= 0.0D
                        && cat.distanceSquared() <= NEARBY_CAT_RADIUS * NEARBY_CAT_RADIUS)
                .min(Comparator
                        .comparingDouble(CatCandidate::distanceSquared)
                        .thenComparing(cat -> cat.id().toString()))
                .map(CatCandidate::id);
    }

    /** Converts an Overworld time to a zero-based vanilla day bucket. */
    public static long minecraftDay(long overworldDayTime) {
        // floorDiv sends negative times to negative days. For example, -1 gives day -1 and 24,000
        // gives day 1.
        return Math.floorDiv(overworldDayTime, MINECRAFT_DAY_TICKS);
    }

    /** True when time did not go backwards and both times fall on the same vanilla day. */
    public static boolean sameMinecraftDay(long previousDayTime, long currentDayTime) {
        // Time that went backwards counts as a different day, even inside the same bucket.
        return currentDayTime >= previousDayTime
                && minecraftDay(previousDayTime) == minecraftDay(currentDayTime);
    }

    /**
     * Only a committed death that was not prevented and left no reformed living
     * state ends a life.
     */
    public static boolean endsLife(boolean nativeDeathCommitted, boolean deathPrevented, boolean reformedAlive) {
        return nativeDeathCommitted && !deathPrevented && !reformedAlive;
    }

    public enum MovementDecision {
        /** No sample was observed. */
        WAIT,
        /** A positive sample within the configured maximum distance. */
        CONTINUE,
        /** An ineligible mode, a dimension change, a teleport, or a rejected sample. */
        END
    }

    /** Decides whether sprint movement continues for one sample. */
    public static MovementDecision sprintContinuity(
            boolean sampleObserved,
            boolean modeEligible,
            boolean sameDimension,
            boolean teleported,
            double horizontalDistance,
            double configuredMaximumDistance
    ) {
        // End conditions win over waiting, so a teleport ends the sprint even without a sample.
        if (!modeEligible || !sameDimension || teleported) return MovementDecision.END;
        if (!sampleObserved) return MovementDecision.WAIT;
        // A zero or non-finite distance ends the sprint rather than waiting.
        return Double.isFinite(horizontalDistance)
                && horizontalDistance > 0.0D
                && Double.isFinite(configuredMaximumDistance)
                && configuredMaximumDistance > 0.0D
                && horizontalDistance <= configuredMaximumDistance
                ? MovementDecision.CONTINUE : MovementDecision.END;
    }
}
