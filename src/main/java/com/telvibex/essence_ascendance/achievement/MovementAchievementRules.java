/*
 * Awards movement achievements once per movement session by keeping per-actor checkpoints across
 * calls. Each outcome passes the receipt window and a cap on tracked actors, then updates that
 * actor's checkpoint for its kind. A new session id clears the flags for that kind, and each flag,
 * once set, blocks its award until the next session change. forget drops an actor's checkpoints.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.MovementOutcome;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

/**
 * Separate checkpoints prevent ordinary glide, sprint, and momentum traversal
 * from satisfying unrelated movement requirements, and a bounded actor table
 * keeps memory from growing without limit.
 */
public final class MovementAchievementRules {
    public static final int MAX_ACTORS = 256;

    /**
     * Per-actor memory: the last session seen for each session-based kind, and flags recording
     * which awards that session has already given.
     */
    private static final class Checkpoints {
        String glide = "", sprint = "", surface = "", airborne = "";
        boolean boost3, glide1000, sprint500, vault5, rush, water32, maximum;
    }

    private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();
    private final Map<UUID, Checkpoints> actors = new HashMap<>();

    public boolean consume(
            MovementOutcome outcome,
            long now,
            boolean enabled,
            IntConsumer award
    ) {
        if (outcome == null || !enabled) {
            return false;
        }
        MovementOutcome.Context context = outcome.context();
        // The receipt window is consulted before the capacity check. An unknown actor refused
        // because 256 actors are tracked has therefore still passed through accept.
        if (!receipts.accept(context.actor(), context.actionId(), context.committedTick(), now)
                || !actors.containsKey(context.actor()) && actors.size() >= MAX_ACTORS) {
            return false;
        }
        Checkpoints state = actors.computeIfAbsent(context.actor(), unused -> new Checkpoints());
        switch (outcome) {
            case MovementOutcome.Glide glide -> {
                // A session change, for example glide session A followed by B, clears both glide
                // flags so B can award 95 and 99 again.
                if (!state.glide.equals(glide.session())) {
                    state.glide = glide.session();
                    state.boost3 = state.glide1000 = false;
                }
                if (!state.boost3 && glide.boosts() >= 3) {
                    state.boost3 = true;
                    award.accept(95);
                }
                // 99 needs a spatial path of at least 1,000 together with at least one boost; 95
                // needs three boosts whatever the path.
                if (!state.glide1000 && glide.spatialPath() >= 1_000.0D && glide.boosts() > 0) {
                    state.glide1000 = true;
                    award.accept(99);
                }
            }
            case MovementOutcome.Sprint sprint -> {
                if (!state.sprint.equals(sprint.session())) {
                    state.sprint = sprint.session();
                    state.vault5 = state.sprint500 = state.rush = false;
                }
                if (!state.vault5 && sprint.vaults() >= 5) {
                    state.vault5 = true;
                    award.accept(101);
                }
                if (!state.sprint500 && sprint.horizontalPath() >= 500.0D) {
                    state.sprint500 = true;
                    award.accept(216);
                }
                if (!state.rush && sprint.protectedByRush()) {
                    state.rush = true;
                    award.accept(201);
                }
            }
            case MovementOutcome.Surface surface -> {
                if (!state.surface.equals(surface.session())) {
                    state.surface = surface.session();
                    state.water32 = false;
                }
                if (!state.water32 && surface.horizontalPath() >= 32.0D) {
                    state.water32 = true;
                    award.accept(102);
                }
            }
            case MovementOutcome.Momentum momentum -> {
                // Edge-triggered: with maximum 10, amounts 8, 10, 10, 9, 10 award 100 at the first
                // 10 and again at the last, since the 9 cleared the flag.
                boolean current = momentum.maximum() > 0.0D
                        && momentum.amount() >= momentum.maximum();
                if (current && !state.maximum) {
                    award.accept(100);
                }
                state.maximum = current;
            }
            case MovementOutcome.AirborneHit hit -> {
                // Awards 145 whenever the session differs from the last one stored, so sessions A,
                // B, A award three times.
                if (!state.airborne.equals(hit.session())) {
                    state.airborne = hit.session();
                    award.accept(145);
                }
            }
        }
        return true;
    }

    public void forget(UUID actor) {
        actors.remove(actor);
    }
}
