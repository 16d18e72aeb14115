package com.telvibex.essence_ascendance.skill;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * What skill evaluation reads about one player: tier, owned ranks, loadout, completed milestones,
 * live discoveries and the stored investment total of each essence type.
 */
public record SkillEvaluationContext(Identifier tierId, Map<Identifier, Integer> ranks,
        Set<Identifier> loadoutSelections, Set<Identifier> completedMilestones,
        Set<Identifier> discoveries, Map<Identifier, Long> essenceTotals) {

    /** A context built from committed (saved or synced) state only. */
    public static SkillEvaluationContext committed(Identifier tierId, Map<Identifier, Integer> ranks,
            Set<Identifier> loadoutSelections, Set<Identifier> completedMilestones,
            Set<Identifier> discoveries, Map<Identifier, Long> essenceTotals) {
        return new SkillEvaluationContext(tierId, Map.copyOf(ranks), Set.copyOf(loadoutSelections),
                Set.copyOf(completedMilestones), Set.copyOf(discoveries), Map.copyOf(essenceTotals));
    }
}
