package com.telvibex.essence_ascendance.config;

/**
 * Vitality settings of the skill effects; innerSustenance holds how a fight with hostile mobs is
 * told apart from the next one.
 */
public record VitalityBalanceSettings(InnerSustenance innerSustenance) {
    /**
     * combatTimeoutTicks is the gap between two accepted hits on hostile mobs that already ends
     * one fight.
     */
    public record InnerSustenance(int combatTimeoutTicks) {
    }
}
