/*
 * Checks how skills become effective. A context is built from a tier, owned ranks, milestones,
 * discoveries and an offense amount, and the evaluator marks a skill effective only when it is
 * owned, its tier is reached and every requirement holds. Balance overrides and the skill layout
 * parser are checked as well, both for the tiers they accept and for the entries they reject.
 */
package com.telvibex.essence_ascendance.skill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.balance.config.BalanceConfigException;
import com.telvibex.essence_ascendance.balance.config.SkillLayoutConfig;
import com.telvibex.essence_ascendance.data.PlayerEssenceData;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;
import com.telvibex.essence_ascendance.skill.requirement.BonusInvestmentRequirement;
import com.telvibex.essence_ascendance.skill.requirement.DiscoveryRequirement;
import com.telvibex.essence_ascendance.skill.requirement.PermanentMilestoneRequirement;
import com.telvibex.essence_ascendance.tier.AscendanceTiers;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class SkillStateEvaluatorTest {
    private static final Identifier DORMANT = AscendanceTiers.DORMANT.id();
    private static final Identifier MILESTONE = Identifier.parse("essence_ascendance:first_catch");

    /**
     * Every context owns fishers_call at rank 2 and leaves the second set empty. The offense
     * amount goes into a map keyed by the offense essence id.
     */
    private static SkillEvaluationContext context(Identifier tier, Set<Identifier> milestones, Set<Identifier> discoveries, long offense) {
        return SkillEvaluationContext.committed(tier, Map.of(SkillIds.FISHERS_CALL, 2), Set.of(), milestones,
                discoveries, Map.of(EssenceTypes.OFFENSE.id(), offense));
    }

    @Test
    void ownedSkillIsEffectiveOnlyAtItsTier() {
        // Rank 2 in fresh data, at the data's default tier, is not effective. A dormant context
        // makes it effective, while a skill the context does not own stays ineffective.
        PlayerEssenceData data = new PlayerEssenceData();
        data.setSkillRank(SkillIds.FISHERS_CALL, 2);
        assertFalse(SkillStateEvaluator.evaluateAll(CommittedSkillAccess.context(data)).get(SkillIds.FISHERS_CALL).effective());
        Map<Identifier, SkillStateEvaluator.Result> dormant = SkillStateEvaluator.evaluateAll(context(DORMANT, Set.of(), Set.of(), 0));
        assertTrue(dormant.get(SkillIds.FISHERS_CALL).effective());
        assertFalse(dormant.get(SkillIds.SURFACE_TENSION).effective());
        SkillDefinition call = SkillRegistry.require(SkillIds.FISHERS_CALL);
        // withCurves runs the evaluation under overridden balance in which rank 2 of fishers_call
        // needs awakened. Under that override, the same dormant context no longer makes it
        // effective.
        assertFalse(SkillBalanceRuntime.withCurves(Map.of(SkillIds.FISHERS_CALL.toString(), new SkillBalanceRuntime.ResolvedSkill(DORMANT, 2,
                List.of(new SkillBalanceRuntime.ResolvedRank(2, AscendanceTiers.AWAKENED.id())))),
                () -> SkillStateEvaluator.evaluate(call, context(DORMANT, Set.of(), Set.of(), 0)).effective()));
    }

    @Test
    void everyRequirementMustHold() {
        // All three requirements use MILESTONE as their id. The bonus requirement needs 10
        // offense.
        SkillDefinition skill = new SkillDefinition(SkillIds.FISHERS_CALL, List.of(
                new PermanentMilestoneRequirement(MILESTONE, "m", MILESTONE),
                new BonusInvestmentRequirement(MILESTONE, "b", EssenceTypes.OFFENSE.id(), 10),
                new DiscoveryRequirement(MILESTONE, "d", MILESTONE)));
        // Each failing case drops exactly one requirement: no milestone, offense at 9 (one short
        // of 10), or no discovery. Any one of these is enough to make the skill ineffective.
        assertTrue(SkillStateEvaluator.evaluate(skill, context(DORMANT, Set.of(MILESTONE), Set.of(MILESTONE), 10)).effective());
        assertFalse(SkillStateEvaluator.evaluate(skill, context(DORMANT, Set.of(), Set.of(MILESTONE), 10)).effective());
        assertFalse(SkillStateEvaluator.evaluate(skill, context(DORMANT, Set.of(MILESTONE), Set.of(MILESTONE), 9)).effective());
        assertFalse(SkillStateEvaluator.evaluate(skill, context(DORMANT, Set.of(MILESTONE), Set.of(), 10)).effective());
    }

    @Test
    void layoutAcceptsOnlyKnownSkillsAtPoweredTiers() {
        // The default layout covers every skill id. A file moving fishers_call to awakened parses
        // to a layout that differs from the defaults.
        assertTrue(SkillLayoutConfig.defaults().requiredTiers().keySet().containsAll(SkillIds.ALL));
        assertFalse(SkillLayoutConfig.parse("[skills]\n\"essence_ascendance:fishers_call\" = \"essence_ascendance:awakened\"", "t")
                .equals(SkillLayoutConfig.defaults()));
        // A latent gate is rejected by the parser, a flight entry is rejected even at dormant (a
        // tier the other tests accept), and withRequiredTiers rejects a latent tier with
        // IllegalArgumentException.
        assertThrows(BalanceConfigException.class, () -> SkillLayoutConfig.parse("[skills]\n\"essence_ascendance:fishers_call\" = \"essence_ascendance:latent\"", "t"));
        assertThrows(BalanceConfigException.class, () -> SkillLayoutConfig.parse("[skills]\n\"essence_ascendance:flight\" = \"essence_ascendance:dormant\"", "t"));
        assertThrows(IllegalArgumentException.class, () -> SkillBalanceRuntime.withRequiredTiers(Map.of(SkillIds.FISHERS_CALL, AscendanceTiers.LATENT.id()), () -> 0));
    }
}
