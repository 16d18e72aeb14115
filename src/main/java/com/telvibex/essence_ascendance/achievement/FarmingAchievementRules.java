/*
 * Turns farming outcomes into numbered awards. An outcome passes the null and eligibility checks
 * and then the receipt window, and only then is matched by kind. Each kind awards at most one id
 * through the supplied consumer.
 */
package com.telvibex.essence_ascendance.achievement;

import com.telvibex.essence_ascendance.gameplay.CommittedReceiptWindow;
import com.telvibex.essence_ascendance.gameplay.FarmingOutcome;

import java.util.function.IntConsumer;

public final class FarmingAchievementRules {
    private final CommittedReceiptWindow receipts = new CommittedReceiptWindow();

    public boolean consume(
            FarmingOutcome outcome,
            long now,
            boolean eligible,
            AchievementProgress progress,
            IntConsumer award
    ) {
        if (outcome == null || !eligible || progress == null) {
            return false;
        }
        FarmingOutcome.Context context = outcome.context();
        // A rejected receipt ends the call with false before any award; an accepted one returns
        // true even when no award condition below holds.
        if (!receipts.accept(context.actor(), context.actionId(), context.committedTick(), now)) {
            return false;
        }
        // There is no default, so the compiler requires these three cases to cover every
        // FarmingOutcome subtype.
        switch (outcome) {
            case FarmingOutcome.CropGrowth cropGrowth -> {
                // progress.verdantCrop is only asked once the crop is eligible and advanced,
                // because && stops at the first false.
                if (cropGrowth.eligibleCrop()
                        && cropGrowth.advanced()
                        && progress.verdantCrop(cropGrowth.crop())) {
                    award.accept(128);
                }
            }
            case FarmingOutcome.PocketReward pocketReward -> {
                if (pocketReward.delivered() > 0 && pocketReward.swimming()) {
                    award.accept(131);
                }
            }
            case FarmingOutcome.TramplePrevented trampledFarmland -> {
                if (trampledFarmland.matureCrop()
                        && trampledFarmland.farmlandPreserved()
                        && trampledFarmland.cropPreserved()) {
                    award.accept(204);
                }
            }
        }
        return true;
    }
}
