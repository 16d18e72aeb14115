package com.telvibex.essence_ascendance.balance;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.balance.config.BonusSettingsConfig;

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
}
