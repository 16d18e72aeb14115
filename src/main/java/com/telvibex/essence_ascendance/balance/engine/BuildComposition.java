package com.telvibex.essence_ascendance.balance.engine;

/**
 * How a build draws its power.
 */
public final class BuildComposition {
    private BuildComposition() {
    }

    /** COMBINED is the mixed build that none of the focused kinds describes. */
    public enum Participation {
        EQUIPMENT_FOCUSED,
        BONUS_FOCUSED,
        SKILL_FOCUSED,
        CATEGORY_SPECIALIZED,
        COMBINED
    }
}
