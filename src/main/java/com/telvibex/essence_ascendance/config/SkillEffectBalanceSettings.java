package com.telvibex.essence_ascendance.config;

/**
 * The skill effect settings of a balance profile, grouped as the skills read them.
 */
public record SkillEffectBalanceSettings(GatheringBalanceSettings gathering, PostureBalanceSettings posture,
        Vitality vitality) {
    /** The vitality skill effects. */
    public record Vitality(InnerSustenance innerSustenance) {
    }

    /** combatTimeoutTicks: how long after its last hostile hit a fight still counts as running. */
    public record InnerSustenance(int combatTimeoutTicks) {
    }
}
