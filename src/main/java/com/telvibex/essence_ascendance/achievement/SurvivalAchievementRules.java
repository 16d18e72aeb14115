/*
 * Handles survival outcomes along three paths. Death outcomes, and ceiling-debt outcomes when
 * progression is ineligible, skip the receipt window and only check that they arrived within 200
 * ticks of being committed before updating progress. Any other outcome requires eligible
 * progression, must pass the receipt window keyed by kind and action id, and then awards ids by
 * kind.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.SurvivalOutcome;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.IntConsumer;

public final class SurvivalAchievementRules {
    private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();

    public boolean consume(
            SurvivalOutcome outcome,
            long now,
            boolean eligibleProgression,
            AchievementProgress progress,
            IntConsumer award
    ) {
        if (outcome == null || progress == null) {
            return false;
        }
        SurvivalOutcome.Context context = outcome.context();
        // Without eligible progression only Death and CeilingDebt continue; every other kind
        // returns false.
        if (!eligibleProgression
                && !(outcome instanceof SurvivalOutcome.Death)
                && !(outcome instanceof SurvivalOutcome.CeilingDebt)) {
            return false;
        }
        if (outcome instanceof SurvivalOutcome.Death) {
            // Accepted only for a non-negative commit tick and a current tick from commit to
            // commit plus 199. Committed at 1,000, tick 1,199 passes and tick 1,200 fails.
            if (context.committedTick() < 0L
                    || now < context.committedTick()
                    || now - context.committedTick() >= 200L) {
                return false;
            }
            progress.realDeath();
            return true;
        }
        // An ineligible ceiling debt only disarms the debt, using the same 200-tick window but
        // without the non-negative commit-tick check.
        if (!eligibleProgression && outcome instanceof SurvivalOutcome.CeilingDebt) {
            if (now < context.committedTick()
                    || now - context.committedTick() >= 200L) {
                return false;
            }
            progress.disarmCeilingDebt();
            return true;
        }
        String receiptId = UUID.nameUUIDFromBytes(
                (outcome.getClass().getSimpleName() + "|" + context.actionId())
                        .getBytes(StandardCharsets.UTF_8)
        ).toString();
        if (!receipts.accept(context.actor(), receiptId, context.committedTick(), now)) {
            return false;
        }
        switch (outcome) {
            case SurvivalOutcome.SecondWind ignored -> {
                award.accept(176);
                // 176 comes with every accepted second wind; 177 is added only when
                // progress.secondWind() returns true.
                if (progress.secondWind()) {
                    award.accept(177);
                }
            }
            case SurvivalOutcome.SpiritReform reform -> {
                if (reform.alive()) {
                    award.accept(107);
                }
            }
            case SurvivalOutcome.AutomaticMeal automaticMeal -> {
                // Exactly two completed meals award 110; one or three award nothing.
                if (automaticMeal.completedMeals() == 2) {
                    award.accept(110);
                }
            }
            case SurvivalOutcome.MirroredEffect mirrored -> {
                if (mirrored.sourceWitch()
                        && mirrored.harmful()
                        && mirrored.applied()
                        && mirrored.source().equals(mirrored.target())) {
                    award.accept(114);
                }
            }
            case SurvivalOutcome.CeilingDebt ceilingDebt -> {
                if (progress.ceilingDebt(
                        ceilingDebt.before(),
                        ceilingDebt.after(),
                        ceilingDebt.capacityReduced()
                )) {
                    award.accept(193);
                }
            }
            case SurvivalOutcome.Adaptation adaptation -> {
                // Awards 200 only on the call where adaptation crosses the maximum, with previous
                // below it and amount at or above it, so staying at the maximum awards nothing.
                if (adaptation.maximum() > 0.0D
                        && adaptation.previous() < adaptation.maximum()
                        && adaptation.amount() >= adaptation.maximum()) {
                    award.accept(200);
                }
            }
            case SurvivalOutcome.Repair repair -> {
                if (repair.amount() > 0
                        && repair.y() < 0.0D
                        && progress.repairedFood(repair.food())) {
                    award.accept(209);
                }
            }
            // Death returned earlier; this empty case keeps the switch exhaustive.
            case SurvivalOutcome.Death ignored -> {
            }
        }
        return true;
    }
}
