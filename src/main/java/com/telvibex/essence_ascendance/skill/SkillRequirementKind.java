package com.telvibex.essence_ascendance.skill;

/** The shape of a skill requirement, one per permitted requirement record. */
public enum SkillRequirementKind {
    PERMANENT_MILESTONE,
    BONUS_INVESTMENT,
    DISCOVERY
}
