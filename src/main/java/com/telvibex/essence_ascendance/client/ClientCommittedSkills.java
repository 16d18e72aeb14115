/*
 * Answers whether a skill is effective, and at what rank, from the client essence snapshot. The
 * first query after the snapshot object changes rebuilds the owned-skill ranks and the
 * per-essence-type investment totals, runs the skill evaluator over a committed context and stores
 * the effective set. Later queries reuse that cache until another snapshot object arrives.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.skill.SkillEvaluationContext;
import com.telvibex.essence_ascendance.skill.SkillStateEvaluator;
import com.telvibex.essence_ascendance.stat.EssenceStatRegistry;
import com.telvibex.essence_ascendance.stat.StatDefinition;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** Caches the committed skill evaluation for the current client essence snapshot. */
public final class ClientCommittedSkills {
    /**
     * Holds the snapshot the cache was built from; comparing by identity means any new snapshot
     * object triggers a rebuild, even an equal one.
     */
    private static ClientEssenceState.Snapshot previous;
    private static Set<Identifier> effective = Set.of();
    private static Map<Identifier, Integer> ranks = Map.of();

    private ClientCommittedSkills() {
    }

    public static boolean isEffective(Identifier skill) {
        ClientEssenceState.Snapshot snapshot = ClientEssenceState.snapshot();
        if (snapshot != previous) {
            previous = snapshot;
            // Clearing first means a snapshot that is not ready or has no tier leaves every skill
            // ineffective with rank 0.
            effective = Set.of();
            ranks = Map.of();
            if (snapshot.ready() && snapshot.tierId() != null) {
                Map<Identifier, Integer> resolvedRanks = new LinkedHashMap<>();
                snapshot.ownedSkills().forEach((id, receipt) -> resolvedRanks.put(id, receipt.rank()));
                Map<Identifier, Long> totals = new LinkedHashMap<>();
                for (StatDefinition stat : EssenceStatRegistry.values()) {
                    ClientEssenceState.StatSnapshot saved = snapshot.stats().get(stat.id());
                    // A missing stat counts as 0 and a negative investment is clamped to 0, which
                    // keeps both merge operands non-negative as the overflow check requires.
                    long amount = saved == null ? 0L : Math.max(0L, saved.storedInvestment());
                    // Stats sharing an essence type are summed with saturation instead of
                    // wrapping: with a = Long.MAX_VALUE - 5 and b = 10, b exceeds the remaining 5,
                    // so the total becomes Long.MAX_VALUE.
                    totals.merge(stat.essenceType().id(), amount, (a, b) -> b > Long.MAX_VALUE - a
                            ? Long.MAX_VALUE
                            : a + b);
                }
                SkillEvaluationContext context = SkillEvaluationContext.committed(
                        snapshot.tierId(),
                        resolvedRanks,
                        snapshot.loadoutSelections(),
                        snapshot.completedMilestones(),
                        Set.of(),
                        totals
                );
                Set<Identifier> active = new LinkedHashSet<>();
                SkillStateEvaluator.evaluateAll(context).forEach((id, result) -> {
                    if (result.effective()) active.add(id);
                });
                effective = Set.copyOf(active);
                ranks = Map.copyOf(resolvedRanks);
            }
        }
        return effective.contains(skill);
    }

    public static int effectiveRank(Identifier skill) {
        // A skill that is owned but not effective reports rank 0, and so does an effective skill
        // with no recorded rank.
        return isEffective(skill) ? ranks.getOrDefault(skill, 0) : 0;
    }
}
