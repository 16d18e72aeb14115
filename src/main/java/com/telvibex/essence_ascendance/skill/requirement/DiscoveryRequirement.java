package com.telvibex.essence_ascendance.skill.requirement;

import com.telvibex.essence_ascendance.skill.SkillRequirementKind;

import net.minecraft.resources.Identifier;

/** Met while the named discovery is live for the player; committed evaluation knows none. */
public record DiscoveryRequirement(Identifier id, String translationKey, Identifier discovery)
        implements SkillRequirement {
    @Override public SkillRequirementKind kind() { return SkillRequirementKind.DISCOVERY; }

    @Override public boolean live() { return true; }
}
