package com.telvibex.essence_ascendance.utility;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Bounded record of target encounters and recent damage. */
public final class SanctuaryEncounterTracker {
    /**
     * All durations are in ticks. At most 256 targets are held.
     */
    public static final int MAX_TARGETS = 256;
    public static final int RECENT_DAMAGE_TICKS = 200;
    public static final int MAX_ENCOUNTER_TICKS = 12_000;

    private final Map<UUID, Encounter> targets = new HashMap<>();

    public void started(UUID target, String dimension, long now) {
        // Pruning first frees expired slots before the limit check.
        prune(now);
        Encounter previous = targets.get(target);
        if (previous == null && targets.size() >= MAX_TARGETS) {
            // Refuse to track new targets once the limit is reached.
            return;
        }
        boolean recentlyDamaged = previous != null && previous.damaged
                && elapsed(now, previous.lastDamage) < RECENT_DAMAGE_TICKS;
        // A restarted encounter keeps the damage flag only if the last damage was recent.
        targets.put(target, new Encounter(dimension, now, true, recentlyDamaged,
                previous == null ? Long.MIN_VALUE : previous.lastDamage, now));
    }

    public void ended(UUID target, long now) {
        Encounter encounter = targets.get(target);
        if (encounter != null) {
            // The entry stays with targeting off. From then on it expires 200 ticks after this end
            // time.
            targets.put(target, new Encounter(encounter.dimension, encounter.started, false,
                    encounter.damaged, encounter.lastDamage, now));
        }
        prune(now);
    }

    public void damaged(UUID target, String dimension, long now) {
        // Damage to an unknown target is dropped while the map is full.
        prune(now);
        Encounter encounter = targets.get(target);
        if (encounter == null && targets.size() >= MAX_TARGETS) {
            return;
        }
        if (encounter == null || !encounter.dimension.equals(dimension)) {
            // Unknown or cross-dimension damage creates a damaged, non-targeting entry.
            encounter = new Encounter(dimension, now, false, true, now, now);
        }
        // Damage keeps the original start, so it never extends the encounter window.
        targets.put(target, new Encounter(dimension, encounter.started, encounter.targeting,
                true, now, now));
    }

    /**
     * True only for an active, undamaged encounter in the same dimension. For example, a start at
     * tick 1000 stays valid through tick 12,999.
     */
    public boolean undamaged(UUID target, String dimension, long now) {
        prune(now);
        Encounter encounter = targets.get(target);
        return encounter != null && encounter.targeting && !encounter.damaged
                && encounter.dimension.equals(dimension)
                && elapsed(now, encounter.started) < MAX_ENCOUNTER_TICKS;
    }

    public void remove(UUID target) { targets.remove(target); }

    public void clear() { targets.clear(); }

    public int size() { return targets.size(); }

    private void prune(long now) {
        // Targeting entries expire 12,000 ticks after their start. All other entries expire 200
        // ticks after they were last observed.
        targets.entrySet().removeIf(entry -> {
            Encounter encounter = entry.getValue();
            return encounter.targeting
                    ? elapsed(now, encounter.started) >= MAX_ENCOUNTER_TICKS
                    : elapsed(now, encounter.lastObserved) >= RECENT_DAMAGE_TICKS;
        });
    }

    /**
     * Example: now 500 and then 300 give 200.
     */
    private static long elapsed(long now, long then) {
        if (then == Long.MIN_VALUE || now < then) {
            // A missing or future timestamp counts as fully expired.
            return Long.MAX_VALUE;
        }
        long age = now - then;
        // An overflowing difference also counts as fully expired.
        return age < 0L ? Long.MAX_VALUE : age;
    }

    private record Encounter(String dimension, long started, boolean targeting, boolean damaged,
            long lastDamage, long lastObserved) {}
}
