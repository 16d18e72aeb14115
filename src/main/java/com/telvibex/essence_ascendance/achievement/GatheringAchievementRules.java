/*
 * Turns gathering outcomes into awards and tracks a per-actor momentum chain across calls. Each
 * outcome is keyed into the receipt window by its kind and action id. Accepted outcomes first
 * prune stale chains, then either update the momentum chain or check a one-shot harvest or
 * bonus-ore condition. The chain map is state shared between consume and forget.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.GatheringOutcome;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

public final class GatheringAchievementRules {
    /**
     * One actor's momentum chain: the rhythm it started with, how many qualifying steps followed
     * the start, and the tick of its last update.
     */
    private record Continuation(String rhythm, int blocks, long swingTick) {
    }

    private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();
    private final Map<UUID, Continuation> continuations = new HashMap<>();

    public boolean consume(
            GatheringOutcome outcome,
            long now,
            boolean eligibleProgression,
            AchievementProgress progress,
            IntConsumer award
    ) {
        if (outcome == null || !eligibleProgression || progress == null) {
            return false;
        }
        GatheringOutcome.Context context = outcome.context();
        // A name-based UUID of the class simple name and the action id, so one action id used by
        // two outcome kinds yields two distinct receipt ids.
        String receiptId = UUID.nameUUIDFromBytes(
                (outcome.getClass().getSimpleName() + "|" + context.actionId())
                        .getBytes(StandardCharsets.UTF_8)
        ).toString();
        if (!receipts.accept(context.actor(), receiptId, context.committedTick(), now)) {
            return false;
        }
        // Drops chains whose last tick lies in the future or more than 72,000 ticks back; a chain
        // updated at tick 1,000 survives through tick 73,000 and is gone at 73,001.
        continuations.values().removeIf(value -> now < value.swingTick()
                || now - value.swingTick() > 72_000L);
        switch (outcome) {
            case GatheringOutcome.Momentum momentum -> {
                Continuation existing = continuations.get(context.actor());
                // !(x > 0) also rejects NaN; losing speed, origin or full momentum breaks the
                // chain.
                if (!(momentum.maximumSpeed() > 0.0D)
                        || !momentum.eligibleOrigin()
                        || momentum.after() < 1.0D) {
                    continuations.remove(context.actor());
                } else if (momentum.before() < 1.0D) {
                    // With 4,096 chains tracked, a new actor's start is dropped, but the outcome
                    // still counts as consumed.
                    if (continuations.size() >= 4_096 && existing == null) {
                        return true;
                    }
                    continuations.put(
                            context.actor(),
                            new Continuation(momentum.rhythm(), 0, now)
                    );
                } else if (existing != null
                        && existing.rhythm().equals(momentum.rhythm())
                        && existing.blocks() < 20) {
                    int next = existing.blocks() + 1;
                    continuations.put(
                            context.actor(),
                            new Continuation(momentum.rhythm(), next, now)
                    );
                    if (next == 20) {
                        award.accept(122);
                    }
                }
            }
            case GatheringOutcome.Harvest harvest -> {
                if (harvest.generatedOrigin()
                        && harvest.correctTool()
                        && harvest.underwater()
                        && harvest.aquaticBody()) {
                    award.accept(126);
                }
            }
            case GatheringOutcome.BonusOre bonusOre -> {
                if (bonusOre.deliveredItems() > 0
                        && progress.naturalBonusDimension(context.dimension())) {
                    award.accept(182);
                }
            }
        }
        return true;
    }

    /** Clears causal continuation memory without damaging the durable achievement record. */
    public void forget(UUID actor) {
        continuations.remove(actor);
    }
}
