/*
 * Defines a closed set of immutable records, one for each kind of committed progression change.
 * Each record carries the shared action id, actor and commit tick, plus its own identifiers and
 * before and after values. Every compact constructor first runs the shared validate check and then
 * its own range checks, so an out-of-range record throws and is never created.
 * ProgressionOutcomes.publish passes these records to its single registered consumer.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/** Immutable identities-only receipt for a committed progression change. */
public sealed interface ProgressionOutcome permits ProgressionOutcome.SkillPurchased,
        ProgressionOutcome.BonusPurchased, ProgressionOutcome.Ascended, ProgressionOutcome.ActivityContributed,
        ProgressionOutcome.SealsCompleted, ProgressionOutcome.Crafted, ProgressionOutcome.NexusUsed {
    /**
     * Every permitted record supplies these three components. validate requires a non-blank id of
     * at most 256 characters, a non-null actor and a non-negative tick.
     */
    String actionId();
    UUID actor();
    long committedTick();

    record SkillPurchased(String actionId, UUID actor, long committedTick, Identifier skillId,
            Identifier categoryId, int oldRank, int newRank) implements ProgressionOutcome {
        public SkillPurchased { validate(actionId, actor, committedTick); Objects.requireNonNull(skillId);
            // oldRank may be 0, but newRank must be strictly greater, so 0 to 1 passes while 2 to
            // 2 throws. The size of the rank step is not limited.
            Objects.requireNonNull(categoryId); if (oldRank < 0 || newRank <= oldRank) {
                throw new IllegalArgumentException("Purchase must increase rank"); } }
    }

    record BonusPurchased(String actionId, UUID actor, long committedTick, Identifier statId,
            long oldInvestment, long newInvestment, double oldMaximumHealth,
            double newMaximumHealth, double purchasedBonusIncrease) implements ProgressionOutcome {
        public BonusPurchased { validate(actionId, actor, committedTick); Objects.requireNonNull(statId);
            // Investment must strictly rise from a non-negative start. Both health values must be
            // finite and above zero, and the increase must be finite and at least zero, so NaN or
            // infinity throws. Health is not required to rise.
            if (oldInvestment < 0L || newInvestment <= oldInvestment
                    || !Double.isFinite(oldMaximumHealth) || !Double.isFinite(newMaximumHealth)
                    || oldMaximumHealth <= 0.0D || newMaximumHealth <= 0.0D
                    || !Double.isFinite(purchasedBonusIncrease) || purchasedBonusIncrease < 0.0D) {
                throw new IllegalArgumentException("Invalid committed Bonus purchase"); }
        }
    }

    record Ascended(String actionId, UUID actor, long committedTick, Identifier fromTierId,
            Identifier toTierId, int fromTierOrder, int toTierOrder, String chapterId,
            int completedSeals, boolean manual, boolean night, boolean fullFunctionalArmor)
            implements ProgressionOutcome {
        public Ascended { validate(actionId, actor, committedTick); Objects.requireNonNull(fromTierId);
            Objects.requireNonNull(toTierId); Objects.requireNonNull(chapterId);
            // Tier order must strictly rise. Seals may range from 0 to 6 inclusive here, whereas
            // SealsCompleted demands exactly 6. chapterId may be blank but must be at most 128
            // characters.
            if (fromTierOrder < 0 || toTierOrder <= fromTierOrder || chapterId.length() > 128
                    || completedSeals < 0 || completedSeals > 6) {
                throw new IllegalArgumentException("Invalid Ascension transition"); } }
    }

    record ActivityContributed(String actionId, UUID actor, long committedTick, String chapterId,
            String categoryId, String activityId, long positiveContribution)
            implements ProgressionOutcome {
        public ActivityContributed { validate(actionId, actor, committedTick);
            Objects.requireNonNull(chapterId); Objects.requireNonNull(categoryId);
            Objects.requireNonNull(activityId);
            // All three ids must be non-blank and at most 128 characters. The contribution must
            // lie between 1 and 1,000,000,000 inclusive, so 0 and 1,000,000,001 both throw.
            if (chapterId.isBlank() || chapterId.length() > 128 || categoryId.isBlank()
                    || categoryId.length() > 128 || activityId.isBlank() || activityId.length() > 128
                    || positiveContribution <= 0L || positiveContribution > 1_000_000_000L) {
                throw new IllegalArgumentException("Contribution must be positive"); } }
    }

    record SealsCompleted(String actionId, UUID actor, long committedTick, String chapterId,
            int playerTierOrder, int completedSeals) implements ProgressionOutcome {
        public SealsCompleted { validate(actionId, actor, committedTick); Objects.requireNonNull(chapterId);
            // completedSeals must equal 6 exactly, while the tier order only needs to be
            // non-negative.
            if (chapterId.isBlank() || chapterId.length() > 128 || playerTierOrder < 0
                    || completedSeals != 6) {
                throw new IllegalArgumentException("Seal completion requires all six categories");
            } }
    }

    record Crafted(String actionId, UUID actor, long committedTick, Identifier itemId, int count)
            implements ProgressionOutcome {
        public Crafted { validate(actionId, actor, committedTick); Objects.requireNonNull(itemId);
            // count must be at least 1, and no upper bound is enforced.
            if (count <= 0) throw new IllegalArgumentException("Invalid crafted output count"); }
    }

    record NexusUsed(String actionId, UUID actor, long committedTick, Identifier dimension,
            long position, UUID builder) implements ProgressionOutcome {
        /**
         * Only the identity and the dimension are checked here. position takes any value, and
         * builder is accepted even when null.
         */
        public NexusUsed { validate(actionId, actor, committedTick); Objects.requireNonNull(dimension); }
    }

    private static void validate(String actionId, UUID actor, long tick) {
        Objects.requireNonNull(actionId); Objects.requireNonNull(actor);
        // The null checks throw NullPointerException before these checks throw
        // IllegalArgumentException. For example, a 257-character id or a tick of -1 fails here.
        if (actionId.isBlank() || actionId.length() > 256 || tick < 0L) {
            throw new IllegalArgumentException("Invalid committed progression identity"); }
    }
}
