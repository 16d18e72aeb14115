package com.telvibex.essence_ascendance.config;

/**
 * The skill effect settings of a balance profile, grouped as the skills read them.
 */
public record SkillEffectBalanceSettings(GatheringBalanceSettings gathering, PostureBalanceSettings posture,
        VitalityBalanceSettings vitality) {
}
