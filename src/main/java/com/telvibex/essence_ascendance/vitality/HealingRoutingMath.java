/*
 * Pure arithmetic for sizing a heal and for the share of it that is copied onto a health debt
 * queue. demand and usefulHealing request enough healing to cover missing health and, while the
 * queue is positive, enough for the transfer ratio to move the whole queue. accepted measures what
 * a heal actually added, and mirrored converts that into the queue share. Non-finite or
 * non-positive inputs fall back to zero or to plain missing health instead of propagating NaN.
 */
package com.telvibex.essence_ascendance.vitality;

public final class HealingRoutingMath {
    private HealingRoutingMath() {
    }

    public static double demand(
            double missingHealth,
            double missingFood,
            double foodPerHealth,
            double healthDebtQueue,
            double healthDebtTransferRatio,
            boolean foodOriginAvailable
    ) {
        double health = Double.isFinite(missingHealth) ? Math.max(0.0D, missingHealth) : 0.0D;
        if (!foodOriginAvailable && Double.isFinite(missingFood) && Double.isFinite(foodPerHealth)
                && missingFood > 0.0D && foodPerHealth > 0.0D) {
            // Missing food is counted as health only when no food-origin source is available; e.g.
            // 4 missing health, 6 missing food, 2 food per health gives 7.
            health += missingFood / foodPerHealth;
        }
        // Clamped to the float range so the result still fits when later narrowed to a float.
        return usefulHealing(Math.min(Float.MAX_VALUE, health), healthDebtQueue, healthDebtTransferRatio);
    }

    /**
     * A drop in health or a non-finite reading counts as nothing accepted.
     */
    public static double accepted(double healthBeforeHeal, double healthAfterHeal) {
        return Double.isFinite(healthBeforeHeal) && Double.isFinite(healthAfterHeal)
                ? Math.max(0.0D, healthAfterHeal - healthBeforeHeal)
                : 0.0D;
    }

    public static double mirrored(double acceptedHealth, double healthDebtQueue, double healthDebtTransferRatio) {
        if (!Double.isFinite(acceptedHealth) || !Double.isFinite(healthDebtQueue)
                || !Double.isFinite(healthDebtTransferRatio) || acceptedHealth <= 0.0D
                || healthDebtQueue <= 0.0D || healthDebtTransferRatio <= 0.0D) {
            return 0.0D;
        }
        // Ratios above 1 act as 1; e.g. accepted 10, ratio 0.5, queue 5 mirrors 5.
        return Math.min(healthDebtQueue, acceptedHealth * Math.min(1.0D, healthDebtTransferRatio));
    }

    public static double usefulHealing(double missingHealth, double healthDebtQueue, double healthDebtTransferRatio) {
        double health = Double.isFinite(missingHealth) ? Math.max(0.0D, missingHealth) : 0.0D;
        if (!Double.isFinite(healthDebtQueue) || !Double.isFinite(healthDebtTransferRatio)
                || healthDebtQueue <= 0.0D || healthDebtTransferRatio <= 0.0D) {
            return health;
        }
        // Dividing by the ratio gives the healing needed to drain the queue; e.g. health 3, queue
        // 5, ratio 0.5 gives max(3, 10) = 10.
        return Math.max(health, Math.min(Float.MAX_VALUE, healthDebtQueue / Math.min(1.0D, healthDebtTransferRatio)));
    }
}
