package com.telvibex.essence_ascendance.skill.effect;

/** Flight granted by skills; no skill in the build grants wings. */
public final class MobilityFlightEffects {
    private MobilityFlightEffects() {
    }

    public static boolean ownedWings(SkillEffectRuntime.Context context) {
        return false;
    }
}
