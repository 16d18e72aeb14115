package com.telvibex.essence_ascendance.progression;

import com.telvibex.essence_ascendance.balance.BalanceProfileDefinition;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

/** Turns essence invested in a stat into the Bonus it gives. */
public final class StatScalingService {
    private StatScalingService() {
    }

    public record Evaluation(double scaledBonus) {
    }

    /**
     * The share (0 to 1) of the stat's whole range realized by the investment, held to the tier's
     * cap: full investment at the last tier realizes 1.
     */
    public static double realizedProgressionForInvestment(StatDefinition stat, long investment,
            AscendanceTierDefinition tier, BalanceProfileDefinition profile) {
        long full = profile.getInvestmentCap(AscendanceTiers.ORDERED.getLast(), stat);
        if (full <= 0L) return 0.0D;
        return Math.clamp((double) Math.min(investment, profile.getInvestmentCap(tier, stat)) / full, 0.0D, 1.0D);
    }

    /** The Bonus the player's investment in the stat gives at their tier. */
    public static Evaluation evaluate(PlayerEssenceData data, StatDefinition stat) {
        var config = EssenceConfigManager.get();
        return new Evaluation(config.statMaxBonus(stat) * realizedProgressionForInvestment(stat,
                data.getInvested(stat), data.getTier(), config.balanceProfile()));
    }
}
