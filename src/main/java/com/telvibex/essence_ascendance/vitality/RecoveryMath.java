/*
 * Computes a recovery speed multiplier that grows as health drops, and a healing amount scaled by
 * previous damage and a streak.
 */
package com.telvibex.essence_ascendance.vitality;

public final class RecoveryMath {
    private RecoveryMath() {
    }

    public static double speed(double health, double maxHealth, double maxBonus, double missingExponent) {
        if (!Double.isFinite(health) || !Double.isFinite(maxHealth)
                || maxHealth <= 0.0D || !Double.isFinite(maxBonus) || !Double.isFinite(missingExponent)) {
            return 1.0D;
        }
        double missing = Math.max(0.0D, Math.min(1.0D, 1.0D - health / maxHealth));
        // The missing fraction is clamped to [0, 1]; e.g. health 5 of 20, bonus 2, exponent 2
        // gives 1 + 2 × 0.75² = 2.125.
        return 1.0D + Math.max(0.0D, maxBonus) * Math.pow(missing, Math.max(1.0D, missingExponent));
    }

    public static double healing(double previousDamage, double missingHealth, double baseRatio, double ramp, int streak, int cap) {
        if (!Double.isFinite(previousDamage) || !Double.isFinite(missingHealth)
                || previousDamage <= 0.0D || missingHealth <= 0.0D || streak <= 0) {
            return 0.0D;
        }
        int effectiveStreak = Math.max(0, Math.min(streak, cap));
        // The first streak step adds no ramp, and a cap of zero or below leaves only the base
        // ratio; e.g. base 0.2, ramp 0.1, streak 3 gives 0.4.
        double ratio = Math.max(0.0D, baseRatio + Math.max(0, effectiveStreak - 1) * ramp);
        return Math.min(missingHealth, previousDamage * ratio);
    }
}
