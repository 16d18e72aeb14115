/*
 * Turns machine and dissolution outcomes into awards through two consume overloads that share one
 * receipt window. Receipt ids are prefixed with the outcome kind or with "dissolution:", which
 * keeps the same action id text apart across kinds. After acceptance each branch checks its
 * conditions independently, so one call can award several ids.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.DissolutionOutcome;
import com.telvibex.essence_ascendance.gameplay.MachineOutcome;

import java.util.function.IntConsumer;

public final class MachineAchievementRules {
    private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();

    public boolean consume(
            MachineOutcome outcome,
            long now,
            boolean enabled,
            AchievementProgress progress,
            IntConsumer award
    ) {
        if (outcome == null || !enabled) {
            return false;
        }
        if (!receipts.accept(
                outcome.actor(),
                outcome.getClass().getSimpleName() + ":" + outcome.actionId(),
                outcome.committedTick(),
                now
        )) {
            return false;
        }
        switch (outcome) {
            // Every accepted channel outcome awards 24 with no further condition.
            case MachineOutcome.Channel ignored -> award.accept(24);
            case MachineOutcome.Infrastructure infrastructure -> {
                if (infrastructure.activatedPylon()
                        && infrastructure.functioningPylons() > 0) {
                    award.accept(46);
                }
                // Award 57 needs at least as many functioning pylons as the active slot limit. A
                // limit of 3 with 3 pylons awards it and a limit of 3 with 2 pylons does not; a
                // zero limit never awards it.
                if (infrastructure.runningCrucible()
                        && infrastructure.activeSlotLimit() > 0
                        && infrastructure.functioningPylons()
                        >= infrastructure.activeSlotLimit()) {
                    award.accept(57);
                }
            }
            case MachineOutcome.Infusion infusion -> {
                // 49 comes with every accepted infusion; the checks below are independent and can
                // add more ids in the same call.
                award.accept(49);
                if (infusion.result() == MachineOutcome.Result.FILLED_ESSENTIUM
                        && progress.machineCategories(infusion.positiveCategoryMask())) {
                    award.accept(51);
                }
                if (infusion.sourceCrucibleIdentity() != null
                        && progress.infuserSource(
                                infusion.sourceCrucibleIdentity(),
                                infusion.machineIdentity()
                        )) {
                    award.accept(56);
                }
                // Tier 5 weapon upgrades award 63 and tier 5 rod upgrades award 73; other tiers or
                // results award neither.
                if (infusion.finalTier() == 5
                        && infusion.result() == MachineOutcome.Result.WEAPON_UPGRADE) {
                    award.accept(63);
                }
                if (infusion.finalTier() == 5
                        && infusion.result() == MachineOutcome.Result.ROD_UPGRADE) {
                    award.accept(73);
                }
                if (progress.machineDimension(infusion.dimension())) {
                    award.accept(197);
                }
            }
        }
        return true;
    }

    public boolean consume(
            DissolutionOutcome outcome,
            long now,
            boolean enabled,
            AchievementProgress progress,
            IntConsumer award
    ) {
        if (outcome == null || !enabled) {
            return false;
        }
        if (!receipts.accept(
                outcome.operator(),
                "dissolution:" + outcome.actionId(),
                outcome.committedTick(),
                now
        )) {
            return false;
        }
        // dissolvedItems is asked on every accepted dissolution, while dissolvedDay is only asked
        // when a machine identity is present.
        if (progress.dissolvedItems(outcome.consumedInputItems())) {
            award.accept(199);
        }
        if (outcome.machineIdentity() != null
                && progress.dissolvedDay(
                        outcome.machineIdentity(),
                        outcome.overworldDayTime(),
                        outcome.positiveCategoryMask()
                )) {
            award.accept(190);
        }
        return true;
    }
}
