package com.telvibex.essence_ascendance.skill.requirement;

import com.telvibex.essence_ascendance.skill.SkillRequirementKind;

import net.minecraft.resources.Identifier;

/** Met while the player's stored investment of one essence type reaches the minimum. */
public record BonusInvestmentRequirement(Identifier id, String translationKey, Identifier essenceType, long minimum)
        implements SkillRequirement {
    @Override public SkillRequirementKind kind() { return SkillRequirementKind.BONUS_INVESTMENT; }
}
