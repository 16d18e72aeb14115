/*
 * Turns progression outcomes into awards and progress updates. A receipt id is built from the
 * action id, the outcome kind and a kind-specific distinction, so several purchases or
 * contributions under one action id are told apart. After the window accepts it, the outcome is
 * matched by kind. tierMilestones is public and static and is also used here for ascensions.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.ProgressionOutcome;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.IntConsumer;

public final class ProgressionAchievementRules {
    private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();

    public boolean consume(
            ProgressionOutcome outcome,
            long now,
            boolean enabled,
            AchievementProgress progress,
            IntConsumer award
    ) {
        if (outcome == null || !enabled) {
            return false;
        }
        // Skill and bonus purchases use their ids and activity contributions use category and
        // activity; every other kind falls to the default.
        String distinction = switch (outcome) {
            case ProgressionOutcome.SkillPurchased skill -> skill.skillId().toString();
            case ProgressionOutcome.BonusPurchased bonus -> bonus.statId().toString();
            case ProgressionOutcome.ActivityContributed activity ->
                    activity.categoryId() + ":" + activity.activityId();
            default -> "";
        };
        String receiptId = UUID.nameUUIDFromBytes(
                (outcome.actionId() + "|" + outcome.getClass().getSimpleName() + "|" + distinction)
                        .getBytes(StandardCharsets.UTF_8)
        ).toString();
        if (!receipts.accept(outcome.actor(), receiptId, outcome.committedTick(), now)) {
            return false;
        }
        switch (outcome) {
            case ProgressionOutcome.Ascended ascended -> {
                // Awards every milestone up to the new tier, not only the newest one.
                tierMilestones(ascended.toTierOrder(), award);
                progress.observeTier(Math.min(5, ascended.toTierOrder()));
                progress.chapter("");
                // Award 36 is reachable two ways. One is a manual ascension from a tier above zero
                // with completedSeals exactly 6, and the other is a SealsCompleted outcome at a
                // tier above zero.
                if (ascended.manual()
                        && ascended.fromTierOrder() > 0
                        && ascended.completedSeals() == 6) {
                    award.accept(36);
                }
                if (ascended.night() && ascended.fullFunctionalArmor()) {
                    award.accept(205);
                }
            }
            case ProgressionOutcome.NexusUsed used -> {
                if (used.actor().equals(used.builder())) {
                    award.accept(19);
                }
            }
            case ProgressionOutcome.SkillPurchased purchase -> {
                if (purchase.oldRank() == 0) {
                    award.accept(26);
                }
                // utilityPurchase is only asked for purchases in the utility category, because &&
                // stops at the first false.
                if (purchase.categoryId().toString()
                        .equals("essence_ascendance:utility")
                        && progress.utilityPurchase(purchase.skillId().toString())) {
                    award.accept(208);
                }
            }
            case ProgressionOutcome.BonusPurchased bonus -> {
                // 169 needs the max-health stat, a rise in maximum health and a positive purchased
                // increase; a purchase that leaves maximum health unchanged awards nothing.
                if (bonus.statId().toString()
                        .equals("essence_ascendance:max_health")
                        && bonus.newMaximumHealth() > bonus.oldMaximumHealth()
                        && bonus.purchasedBonusIncrease() > 0.0D) {
                    award.accept(169);
                }
            }
            case ProgressionOutcome.Crafted crafted -> {
                if (crafted.itemId().toString()
                        .equals("essence_ascendance:ascendance_matrix")) {
                    award.accept(28);
                }
            }
            case ProgressionOutcome.ActivityContributed activity -> {
                if (progress.activity(
                        activity.chapterId(),
                        activity.categoryId(),
                        activity.activityId()
                )) {
                    award.accept(30);
                }
            }
            case ProgressionOutcome.SealsCompleted complete -> {
                if (complete.playerTierOrder() > 0) {
                    award.accept(36);
                }
            }
        }
        return true;
    }

    public static void tierMilestones(int toTierOrder, IntConsumer award) {
        // Awards ids from 31 up to 30 plus the tier, capped at 35. A toTierOrder of 3 gives 31, 32
        // and 33, 7 gives 31 to 35, and zero or below gives none.
        for (int tier = 1; tier <= Math.min(5, toTierOrder); tier++) {
            award.accept(30 + tier);
        }
    }
}
