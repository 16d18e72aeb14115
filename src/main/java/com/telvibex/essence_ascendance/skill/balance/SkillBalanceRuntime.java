package com.telvibex.essence_ascendance.skill.balance;

import com.telvibex.essence_ascendance.balance.config.SkillLayoutConfig;
import com.telvibex.essence_ascendance.skill.SkillDefinition;
import com.telvibex.essence_ascendance.skill.SkillRegistry;
import com.telvibex.essence_ascendance.tier.AscendanceTierDefinition;
import com.telvibex.essence_ascendance.tier.AscendanceTierRegistry;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * The skill tier gates in force: the authored skill layout, replaced within a scope by checked
 * required tiers or by a balance profile's resolved curves.
 */
public final class SkillBalanceRuntime {
    /** One rank of a resolved skill curve and the tier it needs. */
    public record ResolvedRank(int rank, Identifier requiredTierId) {
    }

    /** A skill's resolved curve, keyed by the skill id string in a profile's curve map. */
    public record ResolvedSkill(Identifier requiredTierId, int maximumRank, List<ResolvedRank> ranks) {
    }

    private static final ThreadLocal<Map<Identifier, Identifier>> TIERS = new ThreadLocal<>();
    private static final ThreadLocal<Map<String, ResolvedSkill>> CURVES = new ThreadLocal<>();
    private static Map<Identifier, Identifier> authored;

    private SkillBalanceRuntime() {
    }

    /** Checks every skill and tier of the map, then runs the action with those tiers in force. */
    public static <T> T withRequiredTiers(Map<Identifier, Identifier> tiers, Supplier<T> action) {
        tiers.forEach((skill, tier) -> {
            SkillRegistry.require(skill);
            if (!AscendanceTierRegistry.get(tier).map(AscendanceTierDefinition::grantsPower).orElse(false)) {
                throw new IllegalArgumentException("Skill " + skill + " needs a powered tier, not " + tier);
            }
        });
        return scoped(TIERS, Map.copyOf(tiers), action);
    }

    /** Runs the action with the given curves in force instead of the active ones. */
    public static <T> T withCurves(Map<String, ResolvedSkill> curves, Supplier<T> action) {
        return scoped(CURVES, Map.copyOf(curves), action);
    }

    /** The tier the skill's first rank needs. */
    public static Identifier requiredTier(SkillDefinition skill) {
        Map<Identifier, Identifier> tiers = TIERS.get();
        if (tiers != null && tiers.containsKey(skill.id())) return tiers.get(skill.id());
        Map<String, ResolvedSkill> curves = CURVES.get();
        ResolvedSkill curve = curves == null ? null : curves.get(skill.id().toString());
        if (curve != null) return curve.requiredTierId();
        return authored().get(skill.id());
    }

    /** The tier a rank needs: the gate of that rank in the curves in force, else the skill's tier. */
    public static Identifier requiredTier(SkillDefinition skill, Identifier skillTier, int rank) {
        if (rank < 1) throw new IllegalArgumentException("Skill rank must be positive: " + rank);
        Map<String, ResolvedSkill> curves = CURVES.get();
        ResolvedSkill curve = curves == null ? null : curves.get(skill.id().toString());
        if (curve != null) {
            for (ResolvedRank resolved : curve.ranks()) {
                if (resolved.rank() == rank) return resolved.requiredTierId();
            }
        }
        return skillTier;
    }

    private static synchronized Map<Identifier, Identifier> authored() {
        if (authored == null) authored = SkillLayoutConfig.defaults().requiredTiers();
        return authored;
    }

    private static <K, T> T scoped(ThreadLocal<K> slot, K value, Supplier<T> action) {
        K previous = slot.get();
        slot.set(value);
        try {
            return action.get();
        } finally {
            slot.set(previous);
        }
    }
}
