package com.telvibex.essence_ascendance.gathering;

/**
 * Salvager's Craft: how many construction materials salvaging one crafted output gives back, as
 * an expectation per output (the count itself is rolled only after the input is consumed).
 */
public final class GatheringSalvageService {
    private GatheringSalvageService() {
    }

    /**
     * Salvage always loses material: at most every material but one comes back, so a bill of 5
     * recovers at most 4.
     */
    public static double materialRecoveryLimit(double unitCost) {
        return Math.max(0.0, unitCost - 1.0);
    }

    /**
     * The recovered fraction of the bill, at least one material once the skill recovers anything,
     * never past the limit: a fraction of 0.3 on a bill of 5 expects 1.5.
     */
    public static double expectedMaterialRecovery(double unitCost, double fraction) {
        if (!(fraction > 0.0) || !(unitCost > 0.0)) {
            return 0.0;
        }
        return Math.min(materialRecoveryLimit(unitCost), Math.max(1.0, unitCost * Math.min(1.0, fraction)));
    }
}
