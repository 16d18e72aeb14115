/*
 * Awards rod achievements, at most one id per call. Outcomes are validated and mapped from their
 * kind and measured distance or range to an id, then passed through the receipt window. They are
 * then checked against a short-lived table of already rewarded actor, action and kind triples
 * before the award is recorded and given.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.RodOutcome;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

/**
 * Grants each rod award at most once per player, action receipt, category,
 * and bounded retention horizon.
 */
public final class RodAchievementRules {
    private record Key(UUID actor, String actionId, RodOutcome.Kind kind) {
    }

    private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();
    private final Map<Key, Long> reached = new HashMap<>();

    public boolean consume(
            RodOutcome outcome,
            long now,
            boolean eligibleProgression,
            IntConsumer award
    ) {
        if (outcome == null
                || !eligibleProgression
                || outcome.actor() == null
                || outcome.kind() == null
                || outcome.dimension() == null
                || !Double.isFinite(outcome.distance())
                || outcome.distance() < 0.0D
                || !Double.isFinite(outcome.initialRange())
                || outcome.initialRange() < 0.0D) {
            return false;
        }
        // Zero means the kind's threshold was not met: an anchored water displacement of 19.9 maps
        // to 0 and one of 20.0 maps to 1. The switch has no default, so it must cover every Kind.
        int achievement = switch (outcome.kind()) {
            case ANCHORED_WATER_DISPLACEMENT -> outcome.distance() >= 20.0D ? 1 : 0;
            case LAUNCHED_HOSTILE_FATAL_FALL -> 2;
            case RELEASED_HOSTILE_DISPLACEMENT -> outcome.distance() >= 20.0D ? 3 : 0;
            case HOSTILE_REELED -> outcome.initialRange() >= 8.0D ? 4 : 0;
            case SUPPORTED_GRAPPLE_LANDING -> outcome.distance() >= 10.0D ? 5 : 0;
            case ITEM_REELED -> outcome.initialRange() >= 8.0D ? 7 : 0;
        };
        if (achievement == 0
                || outcome.actionId() == null
                || outcome.actionId().length() > 180
                || !receipts.accept(
                        outcome.actor(),
                        outcome.actionId() + ":" + outcome.kind() + ":"
                                + outcome.committedTick(),
                        outcome.committedTick(),
                        now
                )) {
            return false;
        }
        // Forgets triples recorded in the future or 200 or more ticks ago, so one recorded at tick
        // 500 still blocks at 699 and is gone at 700.
        reached.entrySet().removeIf(entry -> now < entry.getValue()
                || now - entry.getValue() >= 200L);
        Key key = new Key(outcome.actor(), outcome.actionId(), outcome.kind());
        // A repeated triple, or a table already holding 1,536 entries, ends the call with false
        // after the receipt was accepted.
        if (reached.containsKey(key) || reached.size() >= 1_536) {
            return false;
        }
        reached.put(key, now);
        award.accept(achievement);
        return true;
    }
}
