package com.telvibex.essence_ascendance.skill;

import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;
import com.telvibex.essence_ascendance.skill.requirement.SkillRequirement;

import java.util.List;

import net.minecraft.resources.Identifier;

/** One skill a player can own; its tier gates come from the skill balance runtime. */
public record SkillDefinition(Identifier id, List<SkillRequirement> requirements) {
    public SkillDefinition {
        requirements = List.copyOf(requirements);
    }

    /** The tier the skill's first rank needs. */
    public Identifier requiredTierId() {
        return SkillBalanceRuntime.requiredTier(this);
    }

    /** The tier the given rank needs. */
    public Identifier requiredTierId(int rank) {
        return SkillBalanceRuntime.requiredTier(this, requiredTierId(), rank);
    }
}
