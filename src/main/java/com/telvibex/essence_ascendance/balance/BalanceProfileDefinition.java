package com.telvibex.essence_ascendance.balance;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.balance.config.BonusSettingsConfig;
import com.telvibex.essence_ascendance.balance.runtime.BonusTrackDefinition;
import com.telvibex.essence_ascendance.stat.EssenceStats;
import com.telvibex.essence_ascendance.stat.StatDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.util.ArrayList;
import java.util.List;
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

    /**
     * The stat's Bonus track: its bonus_settings.toml entry's tier span, lowest value and
     * bonus_at_max, else dormant to transcendent up to 1 in equal steps; the values rise evenly
     * from the lowest to the maximum.
     */
    public BonusTrackDefinition bonusTrack(Identifier statId) {
        StatDefinition stat = EssenceStats.ORDERED.stream().filter(candidate -> candidate.id().equals(statId))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown stat " + statId));
        BonusSettingsConfig.Entry entry = bonusSettings.entries().get(statId.toString());
        Identifier start = entry == null ? AscendanceTiers.DORMANT.id() : Identifier.parse(entry.minTier());
        Identifier end = entry == null ? AscendanceTiers.TRANSCENDENT.id() : Identifier.parse(entry.maxTier());
        int steps = order(end.toString()) - order(start.toString());
        double maximum = entry == null ? 1.0D : entry.bonusAtMax();
        double lowest = entry == null ? maximum / (steps + 1) : entry.minimumBonusAtLowest();
        List<Double> values = new ArrayList<>();
        for (int step = 0; step <= steps; step++) {
            values.add(steps == 0 ? maximum : lowest + (maximum - lowest) * step / steps);
        }
        return new BonusTrackDefinition(statId, stat.unit(), BonusTrackDefinition.Applicability.AVAILABLE, start, end,
                maximum, values, Map.of());
    }
}
