/*
 * Maps a progression band and a build's participation to a power multiplier, scaling only the part
 * of each band target above 1.0 by a configured intent. multiplier is the base curve.
 * burstMultiplier either keeps that value or replaces it with a larger low-health APEX spike, and
 * rankOneMultiplier reduces it for a skill's first rank.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.balance.engine.BuildComposition;
import com.telvibex.essence_ascendance.balance.engine.ProgressionBand;

/**
 * Build-level power intent multipliers per progression band and participation.
 */
public final class BuildPowerTargets {

    private BuildPowerTargets() {
    }

    public static double multiplier(BalanceSettings settings, ProgressionBand band,
            BuildComposition.Participation participation) {
        // Equipment-focused builds get exactly 1.0 for every band and setting. This also gives
        // them 1.0 in burstMultiplier and rankOneMultiplier.
        if (participation == BuildComposition.Participation.EQUIPMENT_FOCUSED) {
            return 1.0D;
        }
        double base = switch (band) {
            case ENTRY -> 1.5D;
            case EARLY -> 1.7D;
            case MID -> 2.0D;
            case LATE -> 2.5D;
            case APEX -> 3.0D;
        };
        // Bonus- and skill-focused builds cap the band target at 2.0, so LATE 2.5 and APEX 3.0
        // both become 2.0, while ENTRY through MID pass unchanged.
        double target = participation == BuildComposition.Participation.BONUS_FOCUSED
                || participation == BuildComposition.Participation.SKILL_FOCUSED
                        ? Math.min(2.0D, base)
                        : base;
        // Only the excess over 1.0 is scaled: target 2.5 with intent 0.8 gives 1 + 1.5 × 0.8 =
        // 2.2. An intent of 0 gives 1.0.
        return 1.0D + (target - 1.0D) * intent(settings, band);
    }

    /**
     * Survivability-gated approximation for an extreme impact spike. Only low-health Apex mixed
     * builds get the larger spike; all others use the ordinary multiplier.
     */
    public static double burstMultiplier(BalanceSettings settings, ProgressionBand band,
            BuildComposition.Participation participation, boolean lowHealth) {
        double ordinary = multiplier(settings, band, participation);
        // Any participation other than these four counts as combined.
        boolean combined = participation != BuildComposition.Participation.EQUIPMENT_FOCUSED
                && participation != BuildComposition.Participation.BONUS_FOCUSED
                && participation != BuildComposition.Participation.SKILL_FOCUSED
                && participation != BuildComposition.Participation.CATEGORY_SPECIALIZED;
        // The spike target is 4.0 before intent scaling. With intent 1.0 a low-health APEX
        // combined build gets 4.0 instead of the ordinary 3.0.
        return lowHealth && combined && band == ProgressionBand.APEX
                ? 1.0D + 3.0D * intent(settings, band) : ordinary;
    }

    /** The first rank of a skill is a contribution, not the skill's full multiplier. */
    public static double rankOneMultiplier(BalanceSettings settings, ProgressionBand band,
            BuildComposition.Participation participation) {
        double full = multiplier(settings, band, participation);
        // Equipment- and bonus-focused builds, and every ENTRY build, keep the full multiplier at
        // rank one.
        if (participation == BuildComposition.Participation.EQUIPMENT_FOCUSED
                || participation == BuildComposition.Participation.BONUS_FOCUSED
                || band == ProgressionBand.ENTRY) {
            return full;
        }
        if (participation == BuildComposition.Participation.SKILL_FOCUSED) {
            // Skill-focused first ranks are capped at half a unit of intent: with intent 1.0 at
            // APEX, min(2.0, 1.5) = 1.5.
            return Math.min(full, 1.0D + 0.5D * intent(settings, band));
        }
        // Other builds keep 80% of the excess: full 3.0 becomes 1 + 0.8 × 2.0 = 2.6.
        return 1.0D + 0.8D * (full - 1.0D);
    }

    private static double intent(BalanceSettings settings, ProgressionBand band) {
        double power = switch (band) {
            // Each band setting is divided by its own constant, and LATE uses latePower as is. For
            // example, earlyPower 0.8 with overallPower 1.0 gives an intent of 1.0.
            case ENTRY, EARLY -> settings.earlyPower() / 0.8D;
            case MID -> settings.midPower() / 0.9D;
            case LATE -> settings.latePower();
            case APEX -> settings.apexPower() / 1.1D;
        };
        return settings.overallPower() * power;
    }
}
