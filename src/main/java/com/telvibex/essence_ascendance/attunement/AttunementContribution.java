/*
 * Immutable record of one scored Attunement action: identifying strings, a base value, three
 * multipliers, the final whole-number amount and a rejection reason, all range-checked when the
 * record is built.
 */
package com.telvibex.essence_ascendance.attunement;

public record AttunementContribution(String actionId, String activityId, String categoryId, String sourceSignature,
        double baseValue, double investmentMultiplier, double repetitionMultiplier, double varietyMultiplier,
        long finalContribution, String rejectionReason) {
    /**
     * Rejects any null or over-length string and any non-finite number; investment must lie in [1,
     * 5], repetition in (0, 1], variety in [1, 2] and the final amount in [0, 1e9], so bad input
     * fails here with IllegalArgumentException and is never stored.
     */
    public AttunementContribution {
        if (actionId == null || actionId.length() > 256
                || activityId == null || activityId.length() > 128
                || categoryId == null || categoryId.length() > 128
                || sourceSignature == null || sourceSignature.length() > 256
                || rejectionReason == null || rejectionReason.length() > 256
                || !Double.isFinite(baseValue) || baseValue < 0.0D
                || !Double.isFinite(investmentMultiplier) || investmentMultiplier < 1.0D
                || investmentMultiplier > 5.0D
                || !Double.isFinite(repetitionMultiplier) || repetitionMultiplier <= 0.0D || repetitionMultiplier > 1.0D
                || !Double.isFinite(varietyMultiplier) || varietyMultiplier < 1.0D
                || varietyMultiplier > 2.0D
                || finalContribution < 0L || finalContribution > 1_000_000_000L) {
            throw new IllegalArgumentException("Invalid Attunement contribution");
        }
    }

    /**
     * The constructor allows zero, which counts as not credited; the rejection reason is not
     * consulted.
     */
    public boolean credited() {
        return finalContribution > 0L;
    }
}
