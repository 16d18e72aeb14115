/*
 * Turns a skill's required tier into a headroom figure. The tier's position among the order-sorted
 * power tiers selects a progression band, and the band's skill-focused rank-one multiplier minus
 * one is returned, so a multiplier of 1.3 yields a headroom of 0.3.
 */
package com.telvibex.essence_ascendance.balance.runtime;

import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.balance.engine.BuildComposition;
import com.telvibex.essence_ascendance.balance.engine.ProgressionBand;
import com.telvibex.essence_ascendance.skill.SkillRegistry;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Derives a skill's headroom from the skill-focused rank-one multiplier of the
 * progression band matching its required tier.
 */
final class SkillGenerationBudget {
    private SkillGenerationBudget() {
    }

    static double headroom(BalanceSettings settings, Identifier id) {
        // Sorting by order makes the loop index match the progression band index passed to
        // ProgressionBand.at.
        List<AscendanceTierDefinition> tiers = AscendanceTierRegistry.powerTiers().stream()
                .sorted(Comparator.comparingInt(AscendanceTierDefinition::order)).toList();
        Identifier requiredTier = SkillRegistry.require(id).requiredTierId();
        for (int index = 0; index < tiers.size(); index++) {
            if (tiers.get(index).id().equals(requiredTier)) {
                return BuildPowerTargets.rankOneMultiplier(settings, ProgressionBand.at(index),
                        BuildComposition.Participation.SKILL_FOCUSED) - 1.0D;
            }
        }
        // Reached when the skill's required tier is not among the power tiers.
        throw new IllegalArgumentException("No generated power band for skill " + id + " at " + requiredTier);
    }
}
