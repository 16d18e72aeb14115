package com.telvibex.essence_ascendance.gathering;

/**
 * Salvager's Craft material recovery: how many materials salvaging one item gives back, in
 * expectation, from its construction bill.
 */
public final class GatheringSalvageService {
    private GatheringSalvageService() {
    }

    /**
     * The bill times the recovery fraction, at least one material once the fraction is positive
     * and never past the recovery limit.
     */
    public static double expectedMaterialRecovery(double unitCost, double fraction) {
        if (fraction <= 0.0D) return 0.0D;
        return Math.min(materialRecoveryLimit(unitCost), Math.max(1.0D, unitCost * fraction));
    }

    /** Salvage always loses at least one material of the bill. */
    public static double materialRecoveryLimit(double unitCost) {
        return Math.max(0.0D, unitCost - 1.0D);
    }
}
