/*
 * Computes, for one evaluation context, each skill's owned rank and whether it takes effect.
 * evaluateAll puts the runtime balance's skill curves in force for the whole loop through
 * SkillBalanceRuntime.withCurves. Each rank's required tier is therefore read from those curves,
 * falling back to the skill's first-rank tier, which scoped tiers, curves or the authored layout
 * supply. evaluate compares tier order first, then checks each requirement through met.
 */
package com.telvibex.essence_ascendance.skill;

import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;
import com.telvibex.essence_ascendance.skill.requirement.BonusInvestmentRequirement;
import com.telvibex.essence_ascendance.skill.requirement.DiscoveryRequirement;
import com.telvibex.essence_ascendance.skill.requirement.PermanentMilestoneRequirement;
import com.telvibex.essence_ascendance.skill.requirement.SkillRequirement;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Decides which skills are effective: owned, the owned rank allowed by the tier, every requirement met. */
public final class SkillStateEvaluator {
    /**
     * rank is the owned rank, 0 when the skill is not owned; effective is the outcome of the gate
     * and requirement checks.
     */
    public record Result(int rank, boolean effective) {
    }

    private SkillStateEvaluator() {
    }

    /** Evaluates every skill against the tier gates of the balance in force (the server's, else the one received). */
    public static Map<Identifier, Result> evaluateAll(SkillEvaluationContext context) {
        RuntimeBalanceDefinition runtime = EssenceConfigManager.runtime();
        // With no runtime balance an empty curve map is put in force. That still hides any curves
        // an outer scope set on this thread, while tiers set by withRequiredTiers keep applying.
        return SkillBalanceRuntime.withCurves(runtime == null ? Map.of() : runtime.skillCurves(), () -> {
            Map<Identifier, Result> results = new LinkedHashMap<>();
            for (SkillDefinition skill : SkillRegistry.values()) results.put(skill.id(), evaluate(skill, context));
            return results;
        });
    }

    static Result evaluate(SkillDefinition skill, SkillEvaluationContext context) {
        int rank = context.ranks().getOrDefault(skill.id(), 0);
        // This return comes before requiredTierId(rank), which throws for ranks below 1.
        if (rank <= 0) return new Result(0, false);
        // A null or unregistered player tier, or an unregistered gate tier, leaves an Optional
        // empty and makes the skill ineffective.
        Optional<AscendanceTierDefinition> tier = context.tierId() == null ? Optional.empty() : AscendanceTierRegistry.get(context.tierId());
        Optional<AscendanceTierDefinition> gate = AscendanceTierRegistry.get(skill.requiredTierId(rank));
        // With tier order 3 and gate order 2 the tier check passes. allMatch on an empty
        // requirement list is true, so skills built with List.of() then count as effective.
        boolean effective = tier.isPresent() && gate.isPresent() && tier.get().order() >= gate.get().order()
                && skill.requirements().stream().allMatch(requirement -> met(requirement, context));
        return new Result(rank, effective);
    }

    static boolean met(SkillRequirement requirement, SkillEvaluationContext context) {
        // The switch has no default, so it compiles only while these three cases cover every
        // SkillRequirement type; a new requirement type needs a case here.
        return switch (requirement) {
            case PermanentMilestoneRequirement milestone -> context.completedMilestones().contains(milestone.milestone());
            // A missing essence type counts as 0, so a minimum of 0 or less is met with no
            // investment.
            case BonusInvestmentRequirement investment -> context.essenceTotals().getOrDefault(investment.essenceType(), 0L) >= investment.minimum();
            case DiscoveryRequirement discovery -> context.discoveries().contains(discovery.discovery());
        };
    }
}
