package com.telvibex.essence_ascendance.balance;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.balance.config.BonusSettingsConfig;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

/**
 * The inputs a balance profile is generated from: the owner's balance intent, the per-Bonus
 * overrides of bonus_settings.toml and the skill tiers of skill_layout.toml.
 */
public record BalanceProfileDefinition(BalanceSettings settings, BonusSettingsConfig bonusSettings,
        Map<Identifier, Identifier> skillTiers) {
    public BalanceProfileDefinition {
        skillTiers = Map.copyOf(new TreeMap<>(skillTiers));
    }

    /** Essence a stat may take for each tier of its Bonus range; a plain step no generated value sets yet. */
    public static final long INVESTMENT_PER_TIER = 1_000L;

    /**
     * The most essence the stat may hold at the tier: one step for each tier of the stat's Bonus
     * range (its bonus_settings.toml entry, else dormant to transcendent) the tier has reached.
     */
    public long getInvestmentCap(AscendanceTierDefinition tier, StatDefinition stat) {
        BonusSettingsConfig.Entry entry = bonusSettings.entries().get(stat.id().toString());
        int first = entry == null ? AscendanceTiers.DORMANT.order() : order(entry.minTier());
        int last = entry == null ? AscendanceTiers.TRANSCENDENT.order() : order(entry.maxTier());
        return INVESTMENT_PER_TIER * Math.max(0, Math.min(tier.order(), last) - first + 1);
    }

    private static int order(String tier) {
        return AscendanceTierRegistry.get(Identifier.parse(tier)).orElseThrow().order();
    }
}
