package com.telvibex.essence_ascendance.skill.requirement;

import com.telvibex.essence_ascendance.skill.SkillRequirementKind;

import net.minecraft.resources.Identifier;

/** Met once the player has completed the named milestone; completion is kept for good. */
public record PermanentMilestoneRequirement(Identifier id, String translationKey, Identifier milestone)
        implements SkillRequirement {
    @Override public SkillRequirementKind kind() { return SkillRequirementKind.PERMANENT_MILESTONE; }
}
