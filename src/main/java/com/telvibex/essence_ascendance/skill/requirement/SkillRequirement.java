/*
 * Sealed contract for the three permitted skill requirement types; each supplies an identifier,
 * translation key and kind, and reports not live unless it overrides live().
 */
package com.telvibex.essence_ascendance.skill.requirement;

import com.telvibex.essence_ascendance.skill.SkillRequirementKind;

import net.minecraft.resources.Identifier;

public sealed interface SkillRequirement permits PermanentMilestoneRequirement,
        BonusInvestmentRequirement, DiscoveryRequirement {
    Identifier id();
    String translationKey();
    SkillRequirementKind kind();
    default boolean live() { return false; }
}
